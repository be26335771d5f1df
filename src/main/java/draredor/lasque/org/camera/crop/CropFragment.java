package draredor.lasque.org.camera.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.ShareActivity;
import draredor.lasque.org.camera.interfaces.FileCallback;
import draredor.lasque.org.camera.utils.BitmapSaver;
import draredor.lasque.org.camera.utils.SettingsPrefs;

/**
 *  The fragment that holds the crop UI (CropImageView).
 *
 */
public final class CropFragment extends Fragment
        implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * The crop preset to use from start
     */
    private CropPreset preset;

    /**
     * The crop image view library widget used in the demo
     */
    private CropImageView cropImageView;

    /**
     * The uri of the image to load into the cropper.
     */
    private Uri imageUri;

    /**
     * Creates a new fragment instance configured by the given preset.
     */
    public static CropFragment newInstance(CropPreset preset) {
        // The preset is stored by name, and onAttach reads it back with valueOf. A null preset
        // throws here.
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString("DEMO_PRESET", preset.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts cropping into a newly created output uri.
     */
    protected void startCrop() {
        // Each call creates a new output file.
        Uri uri = createTempImageUri();
        cropImageView.saveCroppedImageAsync(uri);
    }

    /**
     * Rotate the image in the crop image view.
     */
    public void rotateImage(int degrees) {
        cropImageView.rotateImage(degrees);
    }

    /**
     * Set the image uri to be used in the cropper.
     */
    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Once image uri loading is complete show a toast message if successful or log the excpetion.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // Both outcomes show a toast. A failure also logs the exception with its stack trace.
        if (error == null) {
            Toast.makeText(getActivity(), "Image load successful", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("AIC", "Failed to load image by URI", error);
            Toast.makeText(getActivity(),
                    "Image load failed: " + error.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Once image cropping is complete handle the result.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Handled the same way as results that arrive through onActivityResult.
        handleCropResult(result);
    }

    /**
     * Apply the given configuration options to the crop image view.
     */
    public void applyOptions(CropOptions options) {

        // Every field is applied. A null options, a null aspectRatio or a null pair member throws
        // NullPointerException.
        cropImageView.setScaleType(options.scaleType);
        cropImageView.setCropShape(options.cropShape);
        cropImageView.setGuidelines(options.guidelines);

        cropImageView.setAspectRatio(options.aspectRatio.first, options.aspectRatio.second);
        cropImageView.setFixedAspectRatio(options.fixedAspectRatio);
        cropImageView.setMultiTouchEnabled(options.multiTouchEnabled);
        cropImageView.setShowCropOverlay(options.showCropOverlay);
        cropImageView.setShowProgressBar(options.showProgressBar);
        cropImageView.setAutoZoomEnabled(options.autoZoomEnabled);
        cropImageView.setMaxZoom(options.maxZoom);
        cropImageView.setFlippedHorizontally(options.flippedHorizontally);
        cropImageView.setFlippedVertically(options.flippedVertically);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            cropImageView.showProgress();
        } else {
            cropImageView.hideProgress();
        }

    }

    /**
     * Create a new image uri to save cropped bitmap to.
     */
    protected Uri createTempImageUri() {
        try {
            // The name is the current time in milliseconds plus .png, so two calls in the same
            // millisecond share one file. An existing file is reused.
            File file = new File(SettingsPrefs.getFilePath(), System.currentTimeMillis()+".png");
            if (!file.exists())
            {
                file.createNewFile();
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            // Any failure, including I/O, surfaces as an unchecked exception, so callers declare
            // nothing.
            throw new RuntimeException("Failed to create temp file for output image", e);
        }
    }

    /**
     * Set a new crop rect in the crop image view.
     */
    public void setDefaultCropRect() {

        // Fixed pixel rect: 400 wide (100 to 500) and 900 tall (300 to 1200), the same whatever
        // the image size.
        cropImageView.setCropRect(new Rect(100, 300, 500, 1200));
    }

    /**
     * Reset crop window to initial rectangle.
     */
    public void resetCrop() {
        cropImageView.resetCropRect();
    }

    /**
     * Reads the view state into a fresh CropOptions and passes it to the host activity.
     * multiTouchEnabled is never read, so it stays false.
     */
    public void collectCropOptions() {
        CropOptions options = new CropOptions();

        options.scaleType = cropImageView.getScaleType();
        options.cropShape = cropImageView.getCropShape();
        options.guidelines = cropImageView.getGuidelines();
        options.aspectRatio = cropImageView.getAspectRatio();
        options.fixedAspectRatio = cropImageView.isFixAspectRatio();
        options.showCropOverlay = cropImageView.isShowCropOverlay();
        options.showProgressBar = cropImageView.isShowProgressBar();
        options.autoZoomEnabled = cropImageView.isAutoZoomEnabled();
        options.maxZoom = cropImageView.getMaxZoom();
        options.flippedHorizontally = cropImageView.isFlippedHorizontally();
        options.flippedVertically = cropImageView.isFlippedVertically();

        // Requires a CropMainActivity host. Any other host throws ClassCastException.
        CropMainActivity mainActivity = (CropMainActivity) getActivity();
        mainActivity.setCurrentOptions(options);
    }

    ////////////////////// View related methods //////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 203 is handled. Any other result goes only to super.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            handleCropResult(result);
        }
    }

    /**
     * Three outcomes: a non-null result.getError() is reported as a failure. Otherwise a non-null
     * result.getUri() is shared by its path at once. Otherwise the bitmap is saved first and then
     * shared.
     */
    private void handleCropResult(CropImageView.CropResult result){
        if (result.getError() == null) {
            if(result.getUri()!=null){
                Intent intent = new Intent(getActivity(),ShareActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("url",result.getUri().getPath());
                bundle.putInt("type",2);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                Bitmap bitmap;
                // Oval crops are converted to an oval bitmap before saving.
                if (cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
                    bitmap = CropImage.toOvalBitmap(result.getBitmap());
                } else {
                    bitmap = result.getBitmap();
                }
                // Sharing waits for the save callback. A failed save is logged and shown in a
                // toast, and nothing opens.
                BitmapSaver.saveBitmap(getActivity(), bitmap, SettingsPrefs.isWatermark(), new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("url", file.getPath());
                        bundle.putInt("type", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }


                    @Override
                    public void onError(Exception e) {
                        Log.e("aaaa", "onIOFailed: "+e);
                        Toast.makeText(getActivity(), "Image save failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        } else {
            Log.e("AIC", "Failed to crop image", result.getError());
            Toast.makeText(getActivity(),
                    "Image crop failed: " + result.getError().getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
       // Must run before onCreateView, which switches on preset. Without arguments from
       // newInstance, this line throws.
       preset = CropPreset.valueOf(getArguments().getString("DEMO_PRESET"));

        // The host must be CropMainActivity. This fragment is registered there as the current one.
        CropMainActivity mainActivity = (CropMainActivity) activity;
        mainActivity.setCurrentFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every layout must contain R.id.cropImageView, because onViewCreated looks it up.
        switch (preset) {
            case RECT:
                return inflater.inflate(R.layout.fragment_main_rect, container, false);
            case CIRCULAR:
                return inflater.inflate(R.layout.fragment_main_oval, container, false);
            case CUSTOMIZED_OVERLAY:
                return inflater.inflate(R.layout.fragment_main_customized, container, false);
            case MIN_MAX_OVERRIDE:
                return inflater.inflate(R.layout.fragment_main_min_max, container, false);
            case SCALE_CENTER_INSIDE:
                return inflater.inflate(R.layout.fragment_main_scale_center, container, false);
            case CUSTOM:
                return inflater.inflate(R.layout.fragment_main_rect, container, false);
            // Unreachable with the current constants. Reached only if a constant is added without
            // a case here.
            default:
                throw new IllegalStateException("Unknown preset: " + preset);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The view may never have been created. Clearing the listeners keeps late callbacks from
        // reaching a fragment whose getActivity() is now null.
        if (cropImageView != null) {
            cropImageView.setOnSetImageUriCompleteListener(null);
            cropImageView.setOnCropImageCompleteListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
        // The listeners are set before the async load starts, so its completion reaches
        // onSetImageUriComplete. Call setImageUri before the view is created.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
        cropImageView.setImageUriAsync(imageUri);
        // Runs last, so it reads the view as the inflated layout configured it.
        collectCropOptions();
    }
}
