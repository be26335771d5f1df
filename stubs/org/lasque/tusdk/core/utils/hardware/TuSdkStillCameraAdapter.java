// Stand-in for the TuSDK photo SDK's still camera adapter, which here is also the still camera: it
// keeps facing, flash, filter code, sizes and the adapter settings as set, reports StateStarted when
// started and, having no device, captures a plain grey frame of the output size.
package org.lasque.tusdk.core.utils.hardware;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSdkStillCameraAdapter implements TuSdkStillCameraInterface {

    public enum CameraState { StateStarted }

    private CameraConfigs.CameraFacing facing;
    private CameraConfigs.CameraFlash flashMode = CameraConfigs.CameraFlash.Off;
    private String filterCode;
    private TuSdkSize outputSize;
    private boolean enableFaceDetection;
    private float regionRatio;
    private int focusTouchViewId;
    private boolean disableCaptureSound;
    private TuSdkStillCameraListener listener;

    public TuSdkStillCameraAdapter(CameraConfigs.CameraFacing facing) {
        this.facing = facing;
    }

    @Override
    public TuSdkStillCameraAdapter adapter() {
        return this;
    }

    public void changeRegionRatio(float ratio) {
        regionRatio = ratio;
    }

    public void setFocusTouchView(int layoutId) {
        focusTouchViewId = layoutId;
    }

    public void setDisableCaptureSound(boolean disable) {
        disableCaptureSound = disable;
    }

    @Override
    public void setCameraListener(TuSdkStillCameraListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOutputSize(TuSdkSize size) {
        outputSize = size;
    }

    @Override
    public void setFlashMode(CameraConfigs.CameraFlash flash) {
        flashMode = flash;
    }

    /** The front camera has no flash. */
    @Override
    public boolean canSupportFlash() {
        return facing != CameraConfigs.CameraFacing.Front;
    }

    @Override
    public void switchFilter(String code) {
        filterCode = code;
    }

    @Override
    public void setEnableFaceDetection(boolean enable) {
        enableFaceDetection = enable;
    }

    /** Switches to the other facing and starts again. */
    @Override
    public void rotateCamera() {
        facing = facing == CameraConfigs.CameraFacing.Front ? CameraConfigs.CameraFacing.Back : CameraConfigs.CameraFacing.Front;
        startCameraCapture();
    }

    @Override
    public void startCameraCapture() {
        if (listener != null) listener.onStillCameraStateChanged(this, CameraState.StateStarted);
    }

    @Override
    public void stopCameraCapture() {
    }

    /** Hands the listener, on the main thread, a result holding one grey frame of the output size. */
    @Override
    public void captureImage() {
        final TuSdkResult result = new TuSdkResult();
        result.image = Bitmap.createBitmap(outputSize.width, outputSize.height, Bitmap.Config.ARGB_8888);
        result.image.eraseColor(Color.GRAY);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onStillCameraTakedPicture(this, result);
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
