// Stand-in for the TuSDK photo SDK's TuSdkHelperComponent: presents a TuFragment in TuSdkHostActivity.
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.content.Intent;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {
    private final Activity activity;

    public TuSdkHelperComponent(Activity activity) {
        this.activity = activity;
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean filpModal) {
        TuSdkHostActivity.fragment = fragment;
        activity.startActivity(new Intent(activity, TuSdkHostActivity.class));
    }
}
