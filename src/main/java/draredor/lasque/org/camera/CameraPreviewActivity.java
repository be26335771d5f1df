/*
 * Previews a captured image whose path comes in the "result" extra and offers three actions:
 * discard, keep, or continue to ShareActivity. The saved flag links them: keeping or continuing
 * sets it, and discard deletes the file only while it is still false. An empty path or a file that
 * cannot be decoded closes the screen before any button is wired.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import draredor.lasque.org.camera.utils.MediaScanner;

public class CameraPreviewActivity extends Activity {
    private ImageView previewImage;
    private ImageView clearCancelButton;
    private ImageView downloadButton;
    private ImageView continueButton;
    private Bitmap bitmap;

    private String resultPath = "";
    private boolean saved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        resultPath = this.getIntent().getStringExtra("result");
        if (TextUtils.isEmpty(resultPath)) {
            finish();
            return;
        }

        this.setContentView(R.layout.activity_camerapreview);
        previewImage = (ImageView) this.findViewById(R.id.previewphoto);
        // decodeFile returns null for a missing or undecodable file; finishing then avoids reading
        // the size of a null bitmap.
        bitmap = BitmapFactory.decodeFile(resultPath);
        if (bitmap == null) {
            finish();
            return;
        }

        // Portrait images are stretched to fill the view, while landscape and square ones keep
        // their aspect ratio. For example, 1080x1920 uses FIT_XY, while 1920x1080 and 1000x1000
        // use CENTER_INSIDE.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        previewImage.setImageBitmap(bitmap);

        clearCancelButton = (ImageView) this.findViewById(R.id.clear_cancel);
        clearCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!saved) {
                    File file = new File(resultPath);
                    if (file.exists()) {
                        file.delete();
                    }

                    // The path is handed to the scanner even when the file was already missing.
                    MediaScanner.scanPaths(CameraPreviewActivity.this, resultPath);
                }
                finish();
            }
        });

        downloadButton = (ImageView) this.findViewById(R.id.download);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saved = true;
                Toast.makeText(CameraPreviewActivity.this, resultPath, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        continueButton = (ImageView) this.findViewById(R.id.continue_prompt);
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting saved here means a later discard, after coming back, keeps the file.
                // This screen is not finished, so back returns to it.
                saved = true;
                Intent intent = new Intent(CameraPreviewActivity.this, ShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", resultPath);
                bundle.putInt("type", 3);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
