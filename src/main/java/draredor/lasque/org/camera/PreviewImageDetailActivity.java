/*
 * Shows one image full screen in a TransformImageView. The view animates in from the thumbnail
 * rectangle given by the size and location extras, and animates back out on back before the
 * activity finishes.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import draredor.lasque.org.camera.utils.ImageLoader;
import draredor.lasque.org.camera.views.TransformImageView;

public class PreviewImageDetailActivity extends Activity {

    private int position;
    private int locationX;
    private int locationY;
    private int width;
    private int height;
    private String imageUrl;
    TransformImageView imageView = null;

    @Override
    public void onBackPressed() {
        // Finishing waits until the listener reports status 2 from the out transform, instead of
        // happening at once.
        imageView.setOnTransformListener(new TransformImageView.OnTransformListener() {
            @Override
            public void onTransformComplete(int status) {
                if (status == 2) {
                    finish();
                }
            }
        });
        imageView.transformOut();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getIntent().getStringExtra("images");
        position = getIntent().getIntExtra("position", 0);
        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        imageView = new TransformImageView(this);
        // The thumbnail's size and screen position set the starting point of the in transform.
        imageView.setOriginalInfo(width, height, locationX, locationY);
        imageView.transformIn();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        setContentView(imageView);

        // Loads the image at screen width into the view once the view is set as content.
        new ImageLoader(this).display(imageUrl, imageView, getResources().getDisplayMetrics().widthPixels, false, true, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.isFinishing()) {
            // Turns off the window exit animation so it does not play over the transform-out.
            overridePendingTransition(0, 0);
        }
    }
}
