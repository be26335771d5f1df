/*
 * Settings screen with a back control in a custom title bar and a MainSettingsFragment in
 * R.id.fragment_content. A fragment is added only when none is already attached there.
 */
package draredor.lasque.org.camera;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import draredor.lasque.org.camera.folder.MainSettingsFragment;

public class SettingsActivity extends FragmentActivity {
    private MainSettingsFragment settingsFragment;
    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature must be requested before the content view is set; setFeatureInt
        // then fills it with the header layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        //自定义actionbar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settings_header_layout);
        View back = findViewById(R.id.album_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager has restored the fragment; only a
        // first start adds one.
        settingsFragment=(MainSettingsFragment)fragmentManager.findFragmentById(R.id.fragment_content);
        if(settingsFragment==null){
            settingsFragment=new MainSettingsFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_content, settingsFragment).commit();
        }

    }



}
