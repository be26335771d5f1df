/*
 * Carries one set of crop-view settings between CropFragment and its activity: collectCropOptions
 * fills the fields from the CropImageView's getters and passes the object to CropMainActivity, and
 * applyOptions writes them back through the matching setters.
 */
package draredor.lasque.org.camera.crop;

import android.util.Pair;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 *  Crop options collected from and applied to the crop image view.
 *
 */
final class CropOptions {

    public CropImageView.ScaleType scaleType = CropImageView.ScaleType.CENTER_INSIDE;

    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

    public Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);

    public boolean fixedAspectRatio;

    /**
     * collectCropOptions never reads this field back, so a collected object keeps it false.
     */
    public boolean multiTouchEnabled;

    public boolean showCropOverlay;

    public boolean showProgressBar;

    public boolean autoZoomEnabled;

    public int maxZoom;

    public boolean flippedHorizontally;

    public boolean flippedVertically;

    public CropOptions() {
    }
}
