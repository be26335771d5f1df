// Stand-in for the TuSDK photo SDK's TuSdk: init keeps the context (no key check, nothing granted);
// camera gives a still camera of the stand-in.
package org.lasque.tusdk.core;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraAdapter;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraInterface;

public class TuSdk {
    private static Context context;

    public static void init(Context context, String appKey) {
        TuSdk.context = context;
    }

    public static TuSdkStillCameraInterface camera(Activity activity, CameraConfigs.CameraFacing facing, RelativeLayout holderView) {
        return new TuSdkStillCameraAdapter(facing);
    }
}
