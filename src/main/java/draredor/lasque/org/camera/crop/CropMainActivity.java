package draredor.lasque.org.camera.crop;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import java.io.File;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;

/**
 * Hosts CropFragment for the photo picked under the "SelectPhotoEntity" extra, in
 * R.id.fragment_content under a custom title whose right button starts the crop; the fragment
 * then saves the result and opens the share screen. The buttons below rotate, flip, fix the
 * window to 1:1 and reset it.
 */
public class CropMainActivity extends FragmentActivity {
    /**
     * Both are set only by CropFragment through the setters below. The title and tool buttons use
     * them, so they stay null until the fragment has attached and made its view.
     */
    private CropFragment currentFragment;
    private CropOptions currentOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature has to be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropmain);
        // Fills the custom title requested above; it has to come after setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.puzzle_header_layout);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragment.startCrop();
            }
        });
        findViewById(R.id.crop_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragment.rotateImage(90);
            }
        });
        findViewById(R.id.crop_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggled in place on the options the fragment handed over, then applied again, so
                // a second tap undoes the flip.
                currentOptions.flippedHorizontally = !currentOptions.flippedHorizontally;
                currentFragment.applyOptions(currentOptions);
            }
        });
        findViewById(R.id.crop_square).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between the fixed 1:1 window and a free one.
                currentOptions.fixedAspectRatio = !currentOptions.fixedAspectRatio;
                currentFragment.applyOptions(currentOptions);
            }
        });
        findViewById(R.id.crop_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragment.resetCrop();
            }
        });

        // The picked photo is expected under this key, and photo.path has to name a file, as it is
        // turned into a file uri.
        SelectPhotoEntity photo = getIntent().getParcelableExtra("SelectPhotoEntity");
        CropFragment fragment = CropFragment.newInstance(CropPreset.RECT);
        // The uri has to be set before the fragment's view is made, which loads it.
        fragment.setImageUri(Uri.fromFile(new File(photo.path)));
        // commit is asynchronous, so the fragment attaches later and reports back through the
        // setters below.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
    }

    /** Called by CropFragment when it attaches. */
    public void setCurrentFragment(CropFragment fragment) {
        currentFragment = fragment;
    }

    /** Called by CropFragment with the crop view's settings once its view is made. */
    public void setCurrentOptions(CropOptions options) {
        currentOptions = options;
    }
}
