/*
 * Single settings page whose content depends on the "type" intent extra: 0 quality, 1 notice, 2
 * save route, 3 gif. onCreate attaches the matching fragment to R.id.fragment_content and sets the
 * title text. For the save route page, onBackPressed first walks the folder browser up toward the
 * root path and consumes the key instead of closing the activity.
 */
package draredor.lasque.org.camera;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

import draredor.lasque.org.camera.folder.FolderFragment;
import draredor.lasque.org.camera.folder.GifSettingsFragment;
import draredor.lasque.org.camera.folder.NoticeFragment;
import draredor.lasque.org.camera.folder.QualityFragment;
import draredor.lasque.org.camera.utils.CameraFiles;

public class SettingsSigleActivity extends FragmentActivity {
    private FragmentManager fragmentManager;
    private QualityFragment qualityFragment;
    private NoticeFragment noticeFragment;
    private FolderFragment saveRouteFragment;
    private GifSettingsFragment gifFragment;
    private TextView titleView;

    private int pageType=0;//0 quality, 1 notice, 2 save route, 3 gif

    /**
     * Public so code outside this class can mark that the folder browser is open; in this class it
     * is only cleared, when back is pressed at the root path.
     */
    public boolean isBrowsing=false;

    /**
     * Back is taken over only while browsing with a non-empty current folder. At the path returned
     * by CameraFiles.getRootPath(), browsing ends and the prompt is shown; elsewhere the folder
     * moves up one level, e.g. root/DCIM/Camera becomes root/DCIM. In every other case the key
     * closes the activity as usual.
     */
    @Override
    public void onBackPressed() {
        if(isBrowsing&&saveRouteFragment!=null&&!TextUtils.isEmpty(saveRouteFragment.currentPath)){
            if(saveRouteFragment.currentPath.equals(CameraFiles.getRootPath())) {
                isBrowsing=false;
                saveRouteFragment.showPrompt();
                return;
            }else{
                File file=new File(saveRouteFragment.currentPath);
                File parent=file.getParentFile();
                // If the parent folder does not exist the key falls through and closes the
                // activity.
                if(parent.exists()){
                    // Both the fragment's currentPath field and its setCurrentPath method receive
                    // the parent, so a later back press starts from the new folder.
                    saveRouteFragment.currentPath=parent.getAbsolutePath();
                    saveRouteFragment.setCurrentPath(parent.getPath());
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // Without the extra the page defaults to 0, the quality page; a value outside 0 to 3 adds
        // no fragment and keeps the layout's title text.
        pageType=getIntent().getIntExtra("type",0);

        // The header layout is applied after the content view, and titleView is looked up only
        // after both, since the title lives in the header.
        setContentView(R.layout.activity_settingssigle);
        // 自定义actionbar
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE,
                R.layout.settings_header_layout);
        titleView=(TextView)findViewById(R.id.title);

        View back=findViewById(R.id.album_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsSigleActivity.this.finish();
            }
        });



        // Only saveRouteFragment is read later, in onBackPressed; it stays null on pages other
        // than 2, so back then closes the activity normally.
        fragmentManager = getSupportFragmentManager();
        // Each branch takes the fragment the fragment manager restored after a configuration
        // change, or creates one and adds it to R.id.fragment_content, and sets the matching title.
        if(pageType==0){
            qualityFragment=(QualityFragment)fragmentManager.findFragmentById(R.id.fragment_content);
            if(qualityFragment==null) {
                qualityFragment = new QualityFragment();
                fragmentManager.beginTransaction().add(R.id.fragment_content, qualityFragment).commit();
            }
            titleView.setText(getResources().getString(R.string.basic_settings_quailty));
        }else if(pageType==1){
            noticeFragment=(NoticeFragment)fragmentManager.findFragmentById(R.id.fragment_content);
            if(noticeFragment==null){
                noticeFragment=new NoticeFragment();
                fragmentManager.beginTransaction().add(R.id.fragment_content, noticeFragment).commit();
            }
            titleView.setText(getResources().getString(R.string.basic_settings_notice));
        }else if(pageType==2){
            saveRouteFragment=(FolderFragment)fragmentManager.findFragmentById(R.id.fragment_content);
            if(saveRouteFragment==null){
                saveRouteFragment=new FolderFragment();
                fragmentManager.beginTransaction().add(R.id.fragment_content, saveRouteFragment).commit();
            }
            titleView.setText(getResources().getString(R.string.basic_settings_save_route));
        }else if(pageType==3){
            gifFragment=(GifSettingsFragment)fragmentManager.findFragmentById(R.id.fragment_content);
            if(gifFragment==null){
                gifFragment=new GifSettingsFragment();
                fragmentManager.beginTransaction().add(R.id.fragment_content, gifFragment).commit();
            }
            titleView.setText(getResources().getString(R.string.basic_settings_gif));
        }




    }
}
