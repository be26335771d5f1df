// Stand-in for the TuSDK photo SDK's CameraHelper: camera count, an alert when there is no camera,
// picture sizes sorted largest first.
package org.lasque.tusdk.core.utils.hardware;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraHelper {

    /** Shows an alert and returns true when the device has no camera. */
    public static boolean showAlertIfNotSupportCamera(Activity activity) {
        if (cameraCounts() > 0) return false;
        new AlertDialog.Builder(activity).setMessage("This device has no camera")
                .setPositiveButton(android.R.string.ok, null).show();
        return true;
    }

    public static int cameraCounts() {
        return Camera.getNumberOfCameras();
    }

    public static List<Camera.Size> sortSizeList(List<Camera.Size> sizes) {
        List<Camera.Size> sorted = new ArrayList<>(sizes);
        Collections.sort(sorted, (a, b) -> b.width * b.height - a.width * a.height);
        return sorted;
    }
}
