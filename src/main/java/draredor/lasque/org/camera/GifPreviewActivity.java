/*
 * Shows the GIF named by the launching intent's data URI and offers two actions: the clear button
 * closes the screen, and the continue button opens ShareActivity with the file path under "url"
 * and 1 under "type". When the URI is null or has an empty path, no layout is set and no listeners
 * are attached.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifImageView;

public class GifPreviewActivity extends Activity {
    private Uri uri;
    private ImageView clearButton;
    private ImageView continueButton;
    private GifImageView gifView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent().getData();
        // Both the layout and the listeners depend on this check, so inside this branch the
        // continue handler can read the URI's path without a null check.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())){
            setContentView(R.layout.activity_gifpreview);
            gifView = (GifImageView) findViewById(R.id.gifimageview);
            gifView.setImageURI(uri);
            clearButton = (ImageView) findViewById(R.id.clear_cancel);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            continueButton = (ImageView) findViewById(R.id.continue_prompt);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GifPreviewActivity.this, ShareActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the path is passed, so the share screen receives a file path rather
                    // than the URI.
                    bundle.putString("url", uri.getPath());
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }
}
