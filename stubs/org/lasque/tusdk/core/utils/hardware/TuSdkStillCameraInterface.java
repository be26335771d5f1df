// Stand-in for the TuSDK photo SDK's still camera interface and its listener.
package org.lasque.tusdk.core.utils.hardware;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;
import org.lasque.tusdk.core.struct.TuSdkSize;

public interface TuSdkStillCameraInterface {

    interface TuSdkStillCameraListener {
        void onStillCameraStateChanged(TuSdkStillCameraInterface camera, TuSdkStillCameraAdapter.CameraState state);

        void onStillCameraTakedPicture(TuSdkStillCameraInterface camera, TuSdkResult result);

        void onFilterChanged(SelesOutInput source);
    }

    TuSdkStillCameraAdapter adapter();

    void setCameraListener(TuSdkStillCameraListener listener);

    void setOutputSize(TuSdkSize size);

    void setFlashMode(CameraConfigs.CameraFlash flash);

    boolean canSupportFlash();

    void switchFilter(String code);

    void setEnableFaceDetection(boolean enable);

    void rotateCamera();

    void startCameraCapture();

    void stopCameraCapture();

    void captureImage();

    void destroy();
}
