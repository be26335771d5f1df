// Stand-in for the TuSDK photo SDK's host activity: shows the fragment TuSdkHelperComponent hands over.
package org.lasque.tusdk.modules.components;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHostActivity extends FragmentActivity {
    static TuFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        fragment = null;
    }
}
