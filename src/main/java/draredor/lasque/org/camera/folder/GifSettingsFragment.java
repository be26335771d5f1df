/*
 * Edits five GIF export settings (frame delay, quality, colour count, width and height), each with
 * a seek bar, a pair of −/+ buttons and a tip button that opens an explanatory dialog. Values are
 * read from SettingsPrefs in onCreate and pushed into the seek bars in onCreateView. From then on,
 * onProgressChanged is the one place that copies a bar's progress into its int field and label,
 * whether the change came from a drag, a button or code. When the fragment pauses, savePreferences
 * writes the bars' progress to the default SharedPreferences, so what gets stored is read from the
 * bars, not the fields.
 */
package draredor.lasque.org.camera.folder;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.utils.SettingsPrefs;

public class GifSettingsFragment extends Fragment implements View.OnClickListener , SeekBar.OnSeekBarChangeListener
{

    private SharedPreferences prefs;
    /**
     * Starting values, overwritten in onCreate by the stored settings; once onCreate has run,
     * color holds the exponent p, not the count 2^p.
     */
    private int delay=500, quality=100, color=256;
    private int width=320, height=320;
    /**
     * Upper bounds for the seek bars and the + buttons. maxDelay is in milliseconds, as the delay
     * label shows, and maxColor is an exponent, so the largest colour count is 2^8 = 256.
     */
    private int maxDelay=5000, maxQuality=100, maxColor=8;
    /**
     * Overwritten in onCreate with the screen's size in pixels, so width and height can't be set
     * above the display's.
     */
    private int maxWidth=720, maxHeight=1280;

    private SeekBar delaySeek, qualitySeek, colorSeek;
    private SeekBar widthSeek, heightSeek;
    private TextView colorText, delayText, qualityText;
    private TextView widthText, heightText;
    private Button widthTip, widthReduce, widthAdd;
    private Button heightTip, heightReduce, heightAdd;
    private Button delayTip, delayReduce, delayAdd;
    private Button qualityTip, qualityReduce, qualityAdd;
    private Button colorTip, colorReduce, colorAdd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default SharedPreferences file is the same for any context of the app, so the
        // application context reaches the same store.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());

        // These bounds must be known before onCreateView passes them to setMax.
        maxWidth = CameraApplication.getInstance().getScreenWidth();
        maxHeight = CameraApplication.getInstance().getScreenHeight();

        delay=SettingsPrefs.getDelay();
        quality=SettingsPrefs.getQualityLevel();
        // The colour count is stored as 2^p; the seek bar works on the exponent p.
        color=Integer.numberOfTrailingZeros(SettingsPrefs.getColor());
        width=SettingsPrefs.getWidth();
        height=SettingsPrefs.getHeight();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_albumgif, container, false);

        delaySeek=(SeekBar)view.findViewById(R.id.delay_seek);
        qualitySeek=(SeekBar)view.findViewById(R.id.quality_seek);
        colorSeek=(SeekBar)view.findViewById(R.id.color_seek);

        delayText =(TextView)view.findViewById(R.id.delay_text);
        qualityText=(TextView)view.findViewById(R.id.quality_text);
        colorText =(TextView)view.findViewById(R.id.color_text);

        widthText = (TextView) view.findViewById(R.id.width_text);
        widthSeek = (SeekBar) view.findViewById(R.id.width_seek);
        heightText = (TextView) view.findViewById(R.id.height_text);
        heightSeek = (SeekBar) view.findViewById(R.id.height_seek);

        widthTip = (Button) view.findViewById(R.id.width_tip);
        widthReduce = (Button) view.findViewById(R.id.width_reduce);
        widthAdd = (Button) view.findViewById(R.id.width_add);
        heightTip = (Button) view.findViewById(R.id.height_tip);
        heightReduce = (Button) view.findViewById(R.id.height_reduce);
        heightAdd = (Button) view.findViewById(R.id.height_add);
        delayTip = (Button) view.findViewById(R.id.delay_tip);
        delayReduce = (Button) view.findViewById(R.id.delay_reduce);
        delayAdd = (Button) view.findViewById(R.id.delay_add);
        qualityTip = (Button) view.findViewById(R.id.quality_tip);
        qualityReduce = (Button) view.findViewById(R.id.quality_reduce);
        qualityAdd = (Button) view.findViewById(R.id.quality_add);
        colorTip = (Button) view.findViewById(R.id.color_tip);
        colorReduce = (Button) view.findViewById(R.id.color_reduce);
        colorAdd = (Button) view.findViewById(R.id.color_add);

        widthTip.setOnClickListener(this);
        widthReduce.setOnClickListener(this);
        widthAdd.setOnClickListener(this);
        heightTip.setOnClickListener(this);
        heightReduce.setOnClickListener(this);
        heightAdd.setOnClickListener(this);
        delayTip.setOnClickListener(this);
        delayReduce.setOnClickListener(this);
        delayAdd.setOnClickListener(this);
        qualityTip.setOnClickListener(this);
        qualityReduce.setOnClickListener(this);
        qualityAdd.setOnClickListener(this);
        colorTip.setOnClickListener(this);
        colorReduce.setOnClickListener(this);
        colorAdd.setOnClickListener(this);

        // setMax has to run before the setProgress calls below, because a seek bar clamps progress
        // to its max; with the default max of 100, a stored delay of 500 would otherwise end up as
        // 100.
        widthSeek.setMax(maxWidth);
        heightSeek.setMax(maxHeight);
        colorSeek.setMax(maxColor);
        qualitySeek.setMax(maxQuality);
        delaySeek.setMax(maxDelay);

        // setMax reports the current progress 0 to a listener, so the listeners are set only now,
        // else they would overwrite the values read in onCreate with 0.
        widthSeek.setOnSeekBarChangeListener(this);
        heightSeek.setOnSeekBarChangeListener(this);
        colorSeek.setOnSeekBarChangeListener(this);
        qualitySeek.setOnSeekBarChangeListener(this);
        delaySeek.setOnSeekBarChangeListener(this);

        // With the listeners attached, each setProgress goes through onProgressChanged, which
        // fills the label and writes the clamped value back into the field. For example, a stored
        // width of 1080 on a 720-pixel-wide screen becomes progress 720 and width 720.
        widthSeek.setProgress(width);
        heightSeek.setProgress(height);
        colorSeek.setProgress(color);
        qualitySeek.setProgress(quality);
        delaySeek.setProgress(delay);

        return view;
    }

    /**
     * Each −/+ case steps its field by one, keeps it within 0..max and hands it to the seek bar,
     * whose onProgressChanged then updates the label. For example, delay at 5000 stays 5000 on +,
     * and delay at 0 stays 0 on −. Each tip case fills the shared tips layout with its setting's
     * explanation string and shows it in an AlertDialog titled with the setting's name.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.width_reduce:
                width = width > 0 ? width - 1 : 0;
                widthSeek.setProgress(width);
                break;
            case R.id.width_add:
                width = width >= maxWidth ? maxWidth : width + 1;
                widthSeek.setProgress(width);
                break;
            case R.id.height_reduce:
                height = height > 0 ? height - 1 : 0;
                heightSeek.setProgress(height);
                break;
            case R.id.height_add:
                height = height >= maxHeight ? maxHeight : height + 1;
                heightSeek.setProgress(height);
                break;
            case R.id.delay_reduce:
                delay = delay > 0 ? delay - 1 : 0;
                delaySeek.setProgress(delay);
                break;
            case R.id.delay_add:
                delay = delay >= maxDelay ? maxDelay : delay + 1;
                delaySeek.setProgress(delay);
                break;
            case R.id.quality_reduce:
                quality = quality > 0 ? quality - 1 : 0;
                qualitySeek.setProgress(quality);
                break;
            case R.id.quality_add:
                quality = quality >= maxQuality ? maxQuality : quality + 1;
                qualitySeek.setProgress(quality);
                break;
            case R.id.color_reduce:
                // For colour the step works on the exponent, so one press halves or doubles the
                // colour count, e.g. 64 becomes 32 or 128.
                color = color > 0 ? color - 1 : 0;
                colorSeek.setProgress(color);
                break;
            case R.id.color_add:
                color = color >= maxColor ? maxColor : color + 1;
                colorSeek.setProgress(color);
                break;
            case R.id.width_tip:
                // Inflated with no parent because the dialog, not this fragment's view tree, hosts
                // it.
                View widthTipView=getLayoutInflater().inflate(R.layout.tips,null);
                ((TextView)widthTipView.findViewById(R.id.textview)).setText(getContext().getResources().getString(R.string.width_passage));
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.gif_width))
                        .setView(widthTipView)
                        .show();
                break;
            case R.id.height_tip:
                View heightTipView=getLayoutInflater().inflate(R.layout.tips,null);
                ((TextView)heightTipView.findViewById(R.id.textview)).setText(getContext().getResources().getString(R.string.height_passage));
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.gif_height))
                        .setView(heightTipView)
                        .show();
                break;
            case R.id.delay_tip:
                View delayTipView=getLayoutInflater().inflate(R.layout.tips,null);
                ((TextView)delayTipView.findViewById(R.id.textview)).setText(getContext().getResources().getString(R.string.delay_passage));
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.gif_delay))
                        .setView(delayTipView)
                        .show();
                break;
            case R.id.color_tip:
                View colorTipView=getLayoutInflater().inflate(R.layout.tips,null);
                ((TextView)colorTipView.findViewById(R.id.textview)).setText(getContext().getResources().getString(R.string.color_passage));
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.gif_color))
                        .setView(colorTipView)
                        .show();
                break;
            case R.id.quality_tip:
                View qualityTipView=getLayoutInflater().inflate(R.layout.tips,null);
                ((TextView)qualityTipView.findViewById(R.id.textview)).setText(getContext().getResources().getString(R.string.quality_passage));
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.gif_quality))
                        .setView(qualityTipView)
                        .show();
                break;
            default:
                break;
        }

    }

    /**
     * Reads the seek bars rather than the fields, so onCreateView must have run first. Colour is
     * turned back from exponent to count, e.g. progress 7 is stored as 128, and that count also
     * goes to SettingsPrefs.setColor. apply writes in the background and reports no failure.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("color", (int) Math.pow(2,this.colorSeek.getProgress()));
        editor.putInt("quality", this.qualitySeek.getProgress());
        editor.putInt("delay", this.delaySeek.getProgress());
        editor.putInt("width", this.widthSeek.getProgress());
        editor.putInt("height", this.heightSeek.getProgress());
        editor.apply();

        SettingsPrefs.setColor((int)Math.pow(2,this.colorSeek.getProgress()));
    }

    /**
     * Saving on every pause keeps the current choices whenever the user leaves this screen or the
     * app goes to the background.
     */
    public void onPause() {
        super.onPause();
        this.savePreferences();
    }

    /**
     * Runs for user drags and for the setProgress calls in onCreateView and onClick alike, since
     * fromUser is not checked, so each field follows its bar's progress. Colour shows the count,
     * not the exponent: progress 5 gives "32". Delay gets an " ms" suffix.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch(seekBar.getId()) {
            case R.id.color_seek:
                this.color = progress;
                this.colorText.setText("" + ((int) Math.pow(2,progress)));
                break;
            case R.id.delay_seek:
                this.delay = progress;
                this.delayText.setText(this.delay + " ms");
                break;
            case R.id.quality_seek:
                this.quality = progress;
                this.qualityText.setText("" + this.quality);
                break;
            case R.id.width_seek:
                this.width = progress;
                this.widthText.setText("" + this.width);
                break;
            case R.id.height_seek:
                this.height = progress;
                this.heightText.setText("" + this.height);
                break;
        }

    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; all work happens in onProgressChanged, so the
     * start and end of a touch need no action.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
