/*
 * Main settings screen. The sound and watermark checkboxes write their state to SettingsPrefs as
 * soon as they change. Clickable rows either open SettingsSigleActivity on a sub-screen chosen by
 * an int "type" extra, or hand off to share, rate or feedback actions outside the app. onResume
 * refreshes the save-path and quality labels each time the screen returns to the front, so values
 * changed on a sub-screen show without rebuilding the view.
 */
package draredor.lasque.org.camera.folder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.SettingsSigleActivity;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.SettingsPrefs;

public class MainSettingsFragment extends Fragment implements View.OnClickListener


{

    private LinearLayout    rateLayout,noticeLayout,   gifLayout,    routeLayout,   qualityLayout, soundLayout, feedbackLayout, shareLayout;
    private TextView    savePathText;
    private TextView    qualityText;

    private CheckBox    soundCheck, watermarkCheck;

    /**
     * Opens the app's store page through an ACTION_VIEW intent for an https link, so whichever app
     * handles that link opens it. Any exception thrown while starting it, such as when no app can
     * handle the link, is caught and dropped, and the tap has no effect.
     */
    public void openPlayStore()
    {
        try
        {
            Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=draredor.lasque.org.camera");

            Intent intToMarket =new Intent(Intent.ACTION_VIEW, marketUri);

            // The viewer starts in a new task instead of on top of this app's back stack.
            intToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getContext().startActivity(intToMarket);

        }
        catch(Exception e)
        {
        }

    }

    /**
     * Same pattern as openPlayStore, for the feedback form link: ACTION_VIEW in a new task, with
     * failures caught and dropped.
     */
    public void openFeedbackForm()
    {
        try
        {
            Uri formUri = Uri.parse("https://docs.google.com/forms/d/e/FEEDBACK_FORM_ID/viewform?usp=sf_link");

            Intent formIntent =new Intent(Intent.ACTION_VIEW, formUri);

            formIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getContext().startActivity(formIntent);

        }
        catch(Exception e)
        {
        }

    }




    /**
     * Reused by each sub-screen case of onClick; it matters only until startActivity receives it.
     */
    private Intent intent;
    /**
     * Dispatches on the id of the clicked row. The four sub-screen rows start
     * SettingsSigleActivity with "type" 0 for quality, 1 for notices, 2 for the save path and 3
     * for GIF settings. That number is the only thing telling the four launches apart, so whatever
     * reads the extra must use the same mapping. Share passes a fixed text containing the store
     * link to CameraUtils.shareText.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.settings_quality://画质设置
                intent=new Intent(getContext(), SettingsSigleActivity.class);
                intent.putExtra("type",0);
                getContext().startActivity(intent);
                break;
            case R.id.settings_notice://公告
                intent=new Intent(getContext(), SettingsSigleActivity.class);
                intent.putExtra("type",1);
                getContext().startActivity(intent);
                break;
            case R.id.settings_route://默认路径
                intent=new Intent(getContext(),SettingsSigleActivity.class);
                intent.putExtra("type",2);
                getContext().startActivity(intent);
                break;
            case R.id.settings_gif:
                intent=new Intent(getContext(),SettingsSigleActivity.class);
                intent.putExtra("type",3);
                getContext().startActivity(intent);
                break;
            case R.id.feedback:
                openFeedbackForm();
                break;
            case R.id.settings_share:
                CameraUtils.shareText(getContext(), "it's perfect!https://play.google.com/store/apps/details?id=draredor.lasque.org.camera");
                break;
            case R.id.settings_rate://评分
                openPlayStore();
                break;

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_default, container, false);

        soundCheck = (CheckBox) view.findViewById(R.id.sound_control);
        // Setting the checked state before attaching the listener keeps the initial load from
        // calling SettingsPrefs.setSound with the value just read.
        soundCheck.setChecked(SettingsPrefs.isSound());
        soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SettingsPrefs.setSound(isChecked);
            }
        });

        // Its text is set in onResume, not here, so it is current after returning from the quality
        // screen.
        qualityText= (TextView) view.findViewById(R.id.currentquality);

        watermarkCheck = (CheckBox) view.findViewById(R.id.watermark_check);
        // Same order as the sound box: state first, listener second.
        watermarkCheck.setChecked(SettingsPrefs.isWatermark());
        watermarkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setWatermark(isChecked);
            }
        });

        rateLayout = (LinearLayout) view.findViewById(R.id.settings_rate);
        rateLayout.setOnClickListener(this);

        noticeLayout=(LinearLayout)view.findViewById(R.id.settings_notice);
        gifLayout=(LinearLayout)view.findViewById(R.id.settings_gif);
        gifLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);

        routeLayout=(LinearLayout)view.findViewById(R.id.settings_route);
        // Like qualityText, its text is set in onResume.
        savePathText =(TextView)view.findViewById(R.id.savepath);
        routeLayout.setOnClickListener(this);

        qualityLayout=(LinearLayout)view.findViewById(R.id.settings_quality);
        qualityLayout.setOnClickListener(this);

        soundLayout = (LinearLayout) view.findViewById(R.id.cameracapture_sound);
        soundLayout.setOnClickListener(this);

        feedbackLayout = (LinearLayout) view.findViewById(R.id.feedback);
        feedbackLayout.setOnClickListener(this);
        shareLayout = (LinearLayout) view.findViewById(R.id.settings_share);
        shareLayout.setOnClickListener(this);


        return view;
    }

    /**
     * Runs after onCreateView and again each time the screen comes back, e.g. after the save-path
     * sub-screen closes, so both labels show what SettingsPrefs holds now. The quality label shows
     * the stored string as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        savePathText.setText(SettingsPrefs.getFilePath());
        qualityText.setText(SettingsPrefs.getQuality());

    }
}
