/*
 * Sample-catalog entry in the API category that, given a usable activity, opens a
 * GifCameraFragment as a modal navigation screen through a TuSdk helper component.
 */
package draredor.lasque.org.camera.fragment;

import android.app.Activity;

import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.sample.SampleCatalog;
import draredor.lasque.org.camera.sample.SampleItem;

public class AlbumLauncher extends SampleItem {
    public AlbumLauncher() {
        super(SampleCatalog.SampleCategory.APISample, R.string.sample_api_CameraBase);
    }

    public void launch(Activity activity)
    {
        // Nothing opens for a null activity or when the camera check returns true.
        if (activity == null || CameraHelper.showAlertIfNotSupportCamera(activity)) return;
        component = new TuSdkHelperComponent(activity);
        GifCameraFragment gifCameraComponent = new GifCameraFragment();
        component.presentModalNavigationActivity(gifCameraComponent, true);
    }
}
