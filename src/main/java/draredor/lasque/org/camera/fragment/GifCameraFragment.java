/*
 * Runs a camera screen that shoots a series of nine pictures and hands their saved file paths to
 * GifActivity. Taps go through one click listener. capture() starts a series either at once or
 * through a countdown on the handler. Each picture arrives in the camera listener, which saves it,
 * advances the nine-cell progress grid and restarts the camera, and the restart's started event
 * schedules the next shot through the same handler. The camera, capturing, photoIndex and
 * capturedPaths are shared by these steps, and most settings are kept as the drawable levels of
 * their icon buttons: size picks the output ratio and colour theme, timer is the countdown and
 * flash maps to a flash mode.
 */
package draredor.lasque.org.camera.fragment;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zero.zerolib.util.AnimationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.secret.StatisticsManger;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;
import org.lasque.tusdk.core.seles.tusdk.FilterOption;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.core.utils.hardware.TuSdkGPU;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraAdapter;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraInterface;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraFilterView;
import org.lasque.tusdk.impl.components.camera.TuFocusTouchView;
import org.lasque.tusdk.modules.components.ComponentActType;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItem;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.ChoosePhotoToGifActivity;
import draredor.lasque.org.camera.GifActivity;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.adapter.PuzzleAdapter;
import draredor.lasque.org.camera.entity.FolderInfo;
import draredor.lasque.org.camera.interfaces.UpdateCallback;
import draredor.lasque.org.camera.utils.AnimationHelper;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.SettingsPrefs;
import draredor.lasque.org.camera.views.SelfRelativeLayout;

/**
 * Implements UpdateCallback so the preview layout, which registers this fragment in loadView, can
 * call update() to close the settings panel.
 */
public class GifCameraFragment extends TuFragment implements UpdateCallback {
    private LinearLayout settingContent;
    private RecyclerView gridView;
    private RelativeLayout animLayout;
    private TextView timeLapseNumber;
    private RecyclerView puzzleRecyclerView;
    private TuCameraFilterView groupFilterView;
    private TextView filterNameView;
    private LinearLayout puzzleLayout;
    private View filterBar;
    private PhotoGridAdapter gridAdapter;
    private ImageView timerButton;
    private ImageView lightButton;
    private ImageView touchButton;
    private ImageView sizeButton;
    private RelativeLayout bulbLightLayout;
    private ImageView filterButton;
    private SelfRelativeLayout cameraView;
    private RelativeLayout configBar;
    /**
     * Height of the settings panel in pixels (60dp, set in loadView); its negative is used as the
     * slide offset, so the panel moves in from above.
     */
    private int settingHeight;
    private ImageView settingsButton;
    private ImageView stickerButton;
    private ImageView flashButton;
    private TuSdkButton captureButton;
    private TuSdkImageButton switchCameraButton;
    private ImageView beautyfaceButton;
    private ImageView puzzleButton;
    private RelativeLayout functionBackground;
    /**
     * Pixels left below a square of screen width plus a 60dp bar, computed in loadView; used as
     * both the height and the slide distance of the bottom function bar.
     */
    private int functionHeight;
    private int puzzleItemSize;
    private ImageView puzzleImageView;

    private ArrayList<FolderInfo> puzzleItems;

    /**
     * Height-to-width ratios compared for exact float equality in findPictureSize; 1.0, 0.75 and
     * 0.5625 are exact in binary, so a 1440x1080 size gives 1080/1440f == 0.75 exactly.
     */
    private float ratioFull = 1.0f;
    private float ratio34 = 3 / 4f;
    private float ratio916 = 9 / 16f;
    private float ratioDefault = 9 / 16f;

    /**
     * Null between destroy and re-creation; the handler and most callers check for null before
     * using it.
     */
    private TuSdkStillCameraInterface camera;
    /**
     * Current facing, flipped by switchCamera and read by resetCamera and updateFlashForCamera.
     */
    private boolean frontCamera = false;
    private LinearLayout flashContainer;
    /**
     * setFlashMode colours each of these views by whether its tag equals the chosen flash mode.
     */
    private ArrayList<TextView> flashViews = new ArrayList<>(3);
    /**
     * Also used as the light button's drawable level: 1 means fill light on (Cheerful filter plus
     * bulb overlay), 0 off, and 2 is set while the back camera is active.
     */
    private int lightMode = 0;
    /**
     * Last chosen flash mode, re-applied each time the camera reports it has started, since a
     * recreated camera does not keep it.
     */
    private CameraConfigs.CameraFlash flashMode = CameraConfigs.CameraFlash.Off;
    /**
     * True while the settings panel slides out, so hideSettingPanel does not start a second
     * slide-out on top of it.
     */
    private boolean animating = false;
    /**
     * Saved file paths of the current series, in capture order; emptied after they are handed to
     * GifActivity.
     */
    private ArrayList<String> capturedPaths = new ArrayList<>();

    /**
     * Message 1 is one countdown tick, message 3 is the next shot of a running series; both are
     * removed when a series ends and when the fragment is destroyed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Decrement comes before the test, so with countdown 4 the numbers 3, 2, 1
                    // appear one second apart and the shot fires about three seconds after the
                    // tap; 4 itself is never shown.
                    countdown--;
                    if (countdown > 0) {
                        timeLapseNumber.setText("" + countdown);
                        AnimationHelper.startViewAnimation(timeLapseNumber, getActivity(), R.anim.anim_text_scale, View.VISIBLE);
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        timeLapseNumber.setVisibility(View.GONE);
                        if (camera != null) {
                            // The picture arrives later in
                            // cameraListener.onStillCameraTakedPicture, which carries the series
                            // on.
                            camera.captureImage();
                        }
                    }
                    break;
                case 3:
                    // next shot of the series after the camera has restarted; with the view
                    // destroyed there is no camera, and the series goes on when it is back
                    if (camera != null) {
                        camera.captureImage();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by capture() and cleared when nine pictures are saved or a save fails; while it is true
     * the camera's started event keeps scheduling shots.
     */
    private boolean capturing = false;
    /**
     * One more than the number of pictures taken, so the grid also marks the cell of the picture
     * about to be taken; reset to 1 when a series ends.
     */
    private int photoIndex = 1;
    /**
     * Remaining countdown seconds before a capture
     */
    private int countdown;

    /**
     * Receives choices from the filter group view: a "save" choice starts a capture, a TypeFilter
     * item switches the live filter, and any other item is accepted without a change.
     */
    private TuCameraFilterView.TuCameraFilterViewDelegate filterDelegate = new TuCameraFilterView.TuCameraFilterViewDelegate() {
        @Override
        public boolean onGroupFilterSelected(TuCameraFilterView groupFilterView, GroupFilterItem filterItem, boolean isSelectedSave) {
            boolean isOK = true;

            if (isSelectedSave) {
                capture();
            } else {
                switch (filterItem.type) {
                    case TypeFilter:
                        isOK = switchFilter(filterItem.filterOption);
                        break;
                    default:
                        break;
                }
            }
            return isOK;
        }

        @Override
        public void onGroupFilterShowStateChanged(TuCameraFilterView groupFilterView, boolean isShow) {
            // Logging only; show-state changes need no handling here.
            Log.e("aaaa", "onGroupFilterSelected: " + groupFilterView.getGroupFilterBar());
        }

        @Override
        public void onGroupFilterShowStateWillChanged(TuCameraFilterView groupFilterView, boolean willShow) {
            Log.e("aaaa", "onGroupFilterSelected: " + willShow);
        }
    };

    private int touchFlag = 0;


    /**
     * Only registers the layout; views are looked up later in loadView.
     */
    public GifCameraFragment() {
        setRootViewLayoutId(R.layout.gif_camera_fragment);
    }

    /**
     * Nine fixed 10dp cells with 2dp margins, laid out three per row by the grid manager set in
     * loadView; their colour shows the progress of the series.
     */
    private class PhotoGridAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(getContext());
            RecyclerView.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(CameraUtils.dipToPx(getContext(), 10), CameraUtils.dipToPx(getContext(), 10));
            layoutParams.setMargins(CameraUtils.dipToPx(getContext(), 2), CameraUtils.dipToPx(getContext(), 2), CameraUtils.dipToPx(getContext(), 2), CameraUtils.dipToPx(getContext(), 2));
            view.setLayoutParams(layoutParams);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // With photoIndex 4 (three pictures taken), cells 0 to 3 are red and cells 4 to 8
            // white.
            if (position < photoIndex) {
                holder.itemView.setBackgroundResource(android.R.color.holo_red_dark);
            } else {
                holder.itemView.setBackgroundResource(android.R.color.white);
            }
        }

        @Override
        public int getItemCount() {
            // Nine matches the series length checked with capturedPaths.size() >= 9.
            return 9;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the nine cells never move or change in number.
            return position;
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {

            public PhotoViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Dispatches every button of the screen by view id; most settings live in the drawable level
     * of the tapped icon.
     */
    private View.OnClickListener clickListener = new TuSdkViewHelper.OnSafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.cameraView:
                    // Touch-to-shoot mode: with touchFlag 1 a tap on the preview takes pictures,
                    // and the preview's intercept is turned off in the touch case below.
                    if (touchFlag == 1)
                        capture();
                    break;
                case R.id.iv_settings:
                    showSettingPanel();
                    break;
                case R.id.size:
                    // Cycles 0 (full, ratio 1.0), 1 (3:4), 2 (9:16) and back to 0; the level is
                    // read again by applyOutputSize when the camera is rebuilt.
                    if (sizeButton.getDrawable().getLevel() == 0)
                        sizeButton.getDrawable().setLevel(1);
                    else if (sizeButton.getDrawable().getLevel() == 1)
                        sizeButton.getDrawable().setLevel(2);
                    else
                        sizeButton.getDrawable().setLevel(0);
                    // The output size is only set when a camera is created, so the camera is
                    // rebuilt to apply the new ratio.
                    resetCamera();
                    applySizeTheme(sizeButton.getDrawable().getLevel());
                    break;
                case R.id.switchCameraButton:
                    switchCamera();
                    break;
                case R.id.timer:
                    // The level is the countdown value: 0 shoots at once, while 4, 6 and 11 give
                    // waits of about 3, 5 and 10 seconds (see the handler); any other level
                    // returns to 0.
                    int level = timerButton.getDrawable().getLevel();
                    if (level == 0)
                        timerButton.getDrawable().setLevel(4);
                    else if (level == 4)
                        timerButton.getDrawable().setLevel(6);
                    else if (level == 6)
                        timerButton.getDrawable().setLevel(11);
                    else
                        timerButton.getDrawable().setLevel(0);
                    break;
                case R.id.flash: {
                    // Cycles 0, 1, 2 for Off, Auto, On; level 3 marks the disabled flash of the
                    // front camera, where the button is made unclickable.
                    int flashLevel = (flashButton.getDrawable().getLevel() + 1) % 3;
                    flashButton.getDrawable().setLevel(flashLevel);
                    CameraConfigs.CameraFlash flash = CameraConfigs.CameraFlash.Off;
                    switch (flashLevel) {
                        case 0:
                            flash = CameraConfigs.CameraFlash.Off;
                            break;
                        case 1:
                            flash = CameraConfigs.CameraFlash.Auto;
                            break;
                        case 2:
                            flash = CameraConfigs.CameraFlash.On;
                            break;
                    }
                    setFlashMode(flash);
                }
                break;
                case R.id.light: {
                    // nextLightMode(lightMode + 1) toggles: from 0 it passes 1 and stays on, from
                    // 1 it passes 2 and falls back to 0, and from the back camera's 2 it passes 3
                    // and gives 0.
                    lightMode = nextLightMode(lightMode + 1);
                    if (lightMode == 1) {
                        switchFilterByName("Cheerful");
                    } else {
                        switchFilterByName("Normal");
                    }
                    lightButton.getDrawable().setLevel(lightMode);
                    // The bulb overlay is shown only while the light level is 1.
                    bulbLightLayout.setVisibility(lightButton.getDrawable().getLevel() == 1 ? View.VISIBLE : View.GONE);
                }
                break;
                case R.id.filterButton:
                    // Filter and puzzle share one group view; the filter bar and puzzle layout are
                    // swapped so only one shows.
                    hideSettingPanel();
                    filterBar.setVisibility(View.VISIBLE);
                    puzzleLayout.setVisibility(View.GONE);
                    showFilterGroup();
                    break;
                case R.id.touch:
                    // Toggles between 0 and 1 from the current icon level, which stays the source
                    // of the state.
                    touchFlag = (touchButton.getDrawable().getLevel() + 1) % 2;
                    touchButton.getDrawable().setLevel(touchFlag);
                    cameraView.setInterceptEnabled(touchFlag == 0);
                    break;
                case R.id.beautyfaceButton:
                    hideSettingPanel();
                    break;
                case R.id.puzzleImageview:
                    hideSettingPanel();
                    // The puzzle panel is not opened while a series is being shot.
                    if (!capturing) {
                        showPuzzle();
                    }
                    break;
                case R.id.strickerButton:
                    // Opens the screen that builds a GIF from chosen photos instead of camera
                    // shots.
                    Intent intent = new Intent(getContext(), ChoosePhotoToGifActivity.class);
                    getContext().startActivity(intent);
                    break;
                case R.id.captureButton:
                    hideSettingPanel();
                    capture();
                    break;
            }
        }
    };

    /**
     * Maps 1 to 1 and every other value to 0.
     */
    private int nextLightMode(int lightMode) {
        int mode;
        switch (lightMode) {
            case 1:
                mode = 1;
                break;
            default:
                mode = 0;
        }
        return mode;
    }

    /**
     * Needs a non-null camera; picks the picture size for the current size level and swaps width
     * and height, so a 1440x1080 sensor size becomes a 1080x1440 upright output.
     */
    private void applyOutputSize() {
        Camera.Size size;
        if (sizeButton.getDrawable().getLevel() == 0) {
            size = findPictureSize(ratioFull);
        } else if (sizeButton.getDrawable().getLevel() == 1) {
            size = findPictureSize(ratio34);
        } else {
            size = findPictureSize(ratio916);
        }
        camera.setOutputSize(new TuSdkSize(size.height, size.width));
        applySizeTheme(sizeButton.getDrawable().getLevel());
    }

    /**
     * Level 0 uses a white top bar with black icons and shows the function bar, level 1 a
     * transparent top bar with light top icons but black bottom icons and the function bar shown,
     * and any other level light icons everywhere with the function bar hidden.
     */
    private void applySizeTheme(int sizeLevel) {
        if (sizeLevel == 0) {
            configBar.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
            switchCameraButton.setImageResource(R.drawable.black_front_camera);
            settingsButton.setImageResource(R.drawable.black_settings_selector);
            // setImageResource loads a fresh drawable at its default level, so each toggle's level
            // is read first and set again, otherwise the icons would lose the timer, flash, light,
            // touch and size states they hold.
            int timerLevel = timerButton.getDrawable().getLevel();
            timerButton.setImageResource(R.drawable.black_timer);
            timerButton.getDrawable().setLevel(timerLevel);
            int flashLevel = flashButton.getDrawable().getLevel();
            flashButton.setImageResource(R.drawable.blackflash);
            flashButton.getDrawable().setLevel(flashLevel);
            int lightLevel = lightButton.getDrawable().getLevel();
            lightButton.setImageResource(R.drawable.blacklight);
            lightButton.getDrawable().setLevel(lightLevel);
            int touchLevel = touchButton.getDrawable().getLevel();
            touchButton.setImageResource(R.drawable.blacktouch);
            touchButton.getDrawable().setLevel(touchLevel);
            int sizeIconLevel = sizeButton.getDrawable().getLevel();
            sizeButton.setImageResource(R.drawable.blacksize);
            sizeButton.getDrawable().setLevel(sizeIconLevel);
            stickerButton.setImageResource(R.drawable.blackcute);
            beautyfaceButton.setImageResource(R.drawable.blackbeauty_selector);
            captureButton.setBackgroundResource(R.drawable.blackclick_selector);
            puzzleButton.setImageResource(R.drawable.blackpuzzle_selector);
            filterButton.setImageResource(R.drawable.blackfilter_selector);
            showFunctionBar(functionHeight);
        } else if (sizeLevel == 1) {
            configBar.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
            switchCameraButton.setImageResource(R.drawable.front_camera);
            settingsButton.setImageResource(R.drawable.camera_settings);
            int timerLevel = timerButton.getDrawable().getLevel();
            timerButton.setImageResource(R.drawable.timer);
            timerButton.getDrawable().setLevel(timerLevel);
            int flashLevel = flashButton.getDrawable().getLevel();
            flashButton.setImageResource(R.drawable.flash);
            flashButton.getDrawable().setLevel(flashLevel);
            int lightLevel = lightButton.getDrawable().getLevel();
            lightButton.setImageResource(R.drawable.light);
            lightButton.getDrawable().setLevel(lightLevel);
            int touchLevel = touchButton.getDrawable().getLevel();
            touchButton.setImageResource(R.drawable.touch);
            touchButton.getDrawable().setLevel(touchLevel);
            int sizeIconLevel = sizeButton.getDrawable().getLevel();
            sizeButton.setImageResource(R.drawable.size);
            sizeButton.getDrawable().setLevel(sizeIconLevel);
            stickerButton.setImageResource(R.drawable.blackcute);
            beautyfaceButton.setImageResource(R.drawable.blackbeauty_selector);
            captureButton.setBackgroundResource(R.drawable.blackclick_selector);
            puzzleButton.setImageResource(R.drawable.blackpuzzle_selector);
            filterButton.setImageResource(R.drawable.blackfilter_selector);
            showFunctionBar(functionHeight);
        } else {
            configBar.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
            switchCameraButton.setImageResource(R.drawable.front_camera);
            settingsButton.setImageResource(R.drawable.camera_settings);
            int timerLevel = timerButton.getDrawable().getLevel();
            timerButton.setImageResource(R.drawable.timer);
            timerButton.getDrawable().setLevel(timerLevel);
            int flashLevel = flashButton.getDrawable().getLevel();
            flashButton.setImageResource(R.drawable.flash);
            flashButton.getDrawable().setLevel(flashLevel);
            int lightLevel = lightButton.getDrawable().getLevel();
            lightButton.setImageResource(R.drawable.light);
            lightButton.getDrawable().setLevel(lightLevel);
            int touchLevel = touchButton.getDrawable().getLevel();
            touchButton.setImageResource(R.drawable.touch);
            touchButton.getDrawable().setLevel(touchLevel);
            int sizeIconLevel = sizeButton.getDrawable().getLevel();
            sizeButton.setImageResource(R.drawable.size);
            sizeButton.getDrawable().setLevel(sizeIconLevel);
            stickerButton.setImageResource(R.drawable.cute);
            beautyfaceButton.setImageResource(R.drawable.beauitfy);
            captureButton.setBackgroundResource(R.drawable.click);
            puzzleButton.setImageResource(R.drawable.puzzle);
            filterButton.setImageResource(R.drawable.filter);
            hideFunctionBar(functionHeight);
        }
    }

    /**
     * Drives the series: each started event may schedule the next shot, and each picture taken is
     * saved and either ends the series or restarts the camera.
     */
    private TuSdkStillCameraInterface.TuSdkStillCameraListener cameraListener = new TuSdkStillCameraInterface.TuSdkStillCameraListener() {
        @Override
        public void onStillCameraStateChanged(TuSdkStillCameraInterface camera, TuSdkStillCameraAdapter.CameraState state) {
            if (state == TuSdkStillCameraAdapter.CameraState.StateStarted) {
                // After each picture the camera is restarted. Its StateStarted event schedules the
                // next shot one second later, which keeps the nine pictures of a series spaced
                // apart. A start of the camera while a shot is due (the view coming back runs
                // viewDidLoad and onResume) moves that shot instead of adding a second one.
                if (capturing && state == TuSdkStillCameraAdapter.CameraState.StateStarted) {
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 1000);
                }
                // Flash is applied on each start because a restarted or rebuilt camera does not
                // keep the mode, and the flash options are hidden when the camera has no flash.
                if (camera.canSupportFlash()) {
                    camera.setFlashMode(flashMode);
                    showViewIn(flashContainer, true);
                } else {
                    showViewIn(flashContainer, false);
                }


            }
        }

        @Override
        public void onFilterChanged(SelesOutInput source) {
        }

        @Override
        public void onStillCameraTakedPicture(TuSdkStillCameraInterface camera, TuSdkResult result) {
            try {
                // Writes the picture under the folder from settings and returns its path; a
                // failure throws IOException and goes to the catch below.
                String path = CameraUtils.saveBitmap(getContext(), SettingsPrefs.getFilePath(), true, result.image);
                capturedPaths.add(path);
                // photoIndex moves before the grid repaints, so the next cell turns red at once.
                photoIndex++;
                gridAdapter.notifyDataSetChanged();
                // On the ninth picture all pending countdown and follow-up messages are dropped
                // and the series state is reset. A copy of the paths goes to GifActivity: the
                // intent may keep the list it is given, and this one is cleared below.
                if (capturedPaths.size() >= 9) {
                    handler.removeCallbacksAndMessages(null);
                    capturing = false;
                    photoIndex = 1;
                    gridAdapter.notifyDataSetChanged();
                    if (animLayout.getVisibility() == View.VISIBLE) {
                        animLayout.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent(getContext(), GifActivity.class);
                    intent.putStringArrayListExtra("bitmaps", new ArrayList<>(capturedPaths));
                    getContext().startActivity(intent);
                    capturedPaths.clear();
                    return;
                } else {
                    // Restarting the camera leads to a StateStarted event, which schedules the
                    // next shot one second later.
                    GifCameraFragment.this.camera.startCameraCapture();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The failed shot is dropped and the series waits: the camera restarts, and the
                // next capture request goes on from the pictures already saved.
                capturing = false;
                GifCameraFragment.this.camera.startCameraCapture();
            }
            // Runs for the first eight pictures and after a failed save; the ninth returns above
            // before reaching it.
            Log.e("aaaa", "onStillCameraTakedPicture: " + result.image + "    " + result.imageFile + "     " + result);
        }
    };

    /**
     * The mode is stored even without a camera, so the started event can apply it once one exists.
     */
    private void setFlashMode(CameraConfigs.CameraFlash flashMode) {
        this.flashMode = flashMode;
        for (TextView textView : flashViews) {
            if (flashMode.equals(textView.getTag())) {
                textView.setTextColor(getResColor(R.color.demo_flash_selected));
            } else {
                textView.setTextColor(getResColor(R.color.demo_flash_normal));
            }
        }
        if (camera != null) {
            camera.setFlashMode(flashMode);
        }
    }

    /**
     * Returns false only when there is no camera; a null code falls back to SkinNature, and the
     * code is shown as the filter name.
     */
    private boolean switchFilterByName(String filterCode) {
        boolean isOK = false;

        if (camera == null)
            return isOK;
        if (filterCode == null) filterCode = "SkinNature";
        filterNameView.setText(filterCode);
        camera.switchFilter(filterCode);
        isOK = true;

        return isOK;
    }

    /**
     * Same as switchFilterByName but takes the code from a filter option, with SkinNature when the
     * option is null.
     */
    private boolean switchFilter(FilterOption filterOption) {
        boolean isOK = false;

        if (camera == null)
            return isOK;
        String filterCode = "SkinNature";
        if (filterOption != null) {
            filterCode = filterOption.code;
        }
        filterNameView.setText(filterCode);
        camera.switchFilter(filterCode);
        isOK = true;

        return isOK;
    }

    /**
     * Animates only when the bar is not already visible, so repeated theme changes do not restart
     * the slide.
     */
    private void showFunctionBar(int height) {
        if (functionBackground.getVisibility() != View.VISIBLE) {
            functionBackground.setVisibility(View.VISIBLE);
            AnimationUtils.doSlidingInFromBottom(functionBackground, height, false);
        }
    }

    /**
     * The bar stays visible during the slide and is set GONE only when the animation ends.
     */
    private void hideFunctionBar(int height) {
        if (functionBackground.getVisibility() == View.VISIBLE) {
            AnimationUtils.doSlidingOutFromBottom(functionBackground, height, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    functionBackground.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * While the panel is open, the settings button, filter name and camera switch are hidden
     * because they share the top area.
     */
    private void showSettingPanel() {
        if (settingContent.getVisibility() != View.VISIBLE) {
            settingContent.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.GONE);
            filterNameView.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            AnimationUtils.doSlidingInFromTop(settingContent, -settingHeight, false);
        }
    }

    /**
     * Restores the three views hidden by showSettingPanel once the slide ends; the animating flag
     * blocks overlapping slide-outs.
     */
    private void hideSettingPanel() {
        if (settingContent.getVisibility() == View.VISIBLE && !animating) {
            AnimationUtils.doSlidingOutFromTop(settingContent, -settingHeight, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    settingContent.setVisibility(View.GONE);
                    settingsButton.setVisibility(View.VISIBLE);
                    filterNameView.setVisibility(View.VISIBLE);
                    switchCameraButton.setVisibility(View.VISIBLE);
                    animating = false;
                }
            });
        }
    }

    /**
     * A fill light left on would stay on the other camera, so its filter and overlay are cleared
     * before rotating; updateFlashForCamera then sets the light and flash controls for the new
     * facing.
     */
    private void switchCamera() {
        if (camera != null) {
            if (lightMode == 1) { // the fill light goes off with the camera it was on
                switchFilterByName("Normal");
                bulbLightLayout.setVisibility(View.GONE);
            }
            camera.rotateCamera();
            frontCamera = !frontCamera;
            updateFlashForCamera();
        }
    }

    /**
     * Front camera: flash shown disabled (level 3, not clickable) and fill light available and
     * off. Back camera: flash clickable and reset to Off, fill light level 2 and not clickable.
     */
    private void updateFlashForCamera(){
        if (frontCamera) {
            lightMode = 0;
            flashButton.getDrawable().setLevel(3);
            lightButton.getDrawable().setLevel(lightMode);
            flashButton.setClickable(false);
            lightButton.setClickable(true);
        } else {
            lightMode = 2;
            flashButton.getDrawable().setLevel(0);
            flashButton.setClickable(true);
            setFlashMode(CameraConfigs.CameraFlash.Off);
            lightButton.getDrawable().setLevel(lightMode);
            lightButton.setClickable(false);
        }
    }

    /**
     * Starts a capture series. The capturing flag stays true until nine pictures are saved or a
     * save fails, so repeated taps, touch-to-shoot or a filter "save" cannot start a second series
     * meanwhile. The timer drawable's level is used directly as the countdown in seconds (0, 4, 6
     * or 11).
     */
    private void capture() {
        if (!capturing) {
            capturing = true;
            // The overlay layout is shown for the whole series and hidden when the ninth picture
            // is saved.
            if (animLayout.getVisibility() != View.VISIBLE) {
                animLayout.setVisibility(View.VISIBLE);
            }
            if (camera != null) {
                // Example: timer level 6 sets countdown 6, and the first tick shows 5.
                countdown = timerButton.getDrawable().getLevel();
                if (countdown == 0) {
                    camera.captureImage();
                } else {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessage(message);
                }
            }
        }
    }


    /**
     * Picks a supported picture size with the given height/width ratio,
     * preferring the width range of the quality setting.
     */
    public Camera.Size findPictureSize(float ratio) {
        // Opens its own Camera just to read supported sizes and releases it before returning; the
        // result is the first size with the exact ratio whose width matches the quality range,
        // else the first size with the ratio, else a square of the GPU limit.
        Camera camera = Camera.open();
        List<Camera.Size> sizes = CameraHelper.sortSizeList(camera.getParameters().getSupportedPictureSizes());
        // Sizes with either side at or above this GPU limit are skipped.
        int maxSide = TuSdkGPU.getGpuType().getSize();
        Camera.Size bestSize = camera.new Size(maxSide, maxSide);
        boolean hasBest = false;
        for (Camera.Size size : sizes) {
            if (size.width >= maxSide || size.height >= maxSide) continue;
            // The width stays 1280 unless it falls in the quality's range, so a 1280-wide size
            // with the right ratio is always taken as a full match; with quality "hd" a 1280x960
            // size is chosen for ratio 0.75.
            int standard = 1280;
            if ("general".equals(SettingsPrefs.getQuality())) {
                // Example: with quality "ordinary", 2592x1944 is in [2000, 3000) and 1944/2592 is
                // 0.75, so it wins for ratio34 and the loop stops.
                if (size.width > 0 && size.width < 2000) standard = size.width;
            } else if ("ordinary".equals(SettingsPrefs.getQuality())) {
                if (size.width >= 2000 && size.width < 3000) standard = size.width;
            } else if ("hd".equals(SettingsPrefs.getQuality())) {
                if (size.width >= 3000 && size.width < 4000) standard = size.width;
            } else if ("fullhd".equals(SettingsPrefs.getQuality())) {
                if (size.width >= 4000) standard = size.width;
            }
            if (size.width == standard && (size.height / (float) size.width) == ratio) {
                bestSize = size;
                break;
            } else if (!hasBest && (size.height / (float) size.width) == ratio) {
                hasBest = true;
                bestSize = size;
            }
            Log.e("aaaa", "getMaxOutputSize: " + size.width + "     " + size.height + "      " + size.height / (float) size.width + "       " + ratioFull + "     " + ratio34 + "      " + ratio916);
        }
        // Frees the device opened above before the size is returned.
        camera.release();
        return bestSize;
    }

    /**
     * Destroys the current camera and opens a new one with the current settings
     */
    public void resetCamera() {
        // Views are removed before the camera is destroyed, so the new camera attaches to an empty
        // preview layout.
        if (camera != null) {
            cameraView.removeAllViews();
            camera.destroy();
            camera = null;
        }
        // Keeps the current facing; only the size or settings change through a reset.
        camera = TuSdk.camera(getActivity(), frontCamera ? CameraConfigs.CameraFacing.Front : CameraConfigs.CameraFacing.Back, cameraView);
        updateFlashForCamera();
        // The listener is set before startCameraCapture so the first started event, which applies
        // flash and may schedule a shot, is received.
        camera.setCameraListener(cameraListener);
        // Must follow the assignment above because applyOutputSize calls the camera directly.
        applyOutputSize();
        lightMode = 0;
        camera.adapter().setFocusTouchView(TuFocusTouchView.getLayoutId());
        camera.adapter().setDisableCaptureSound(!SettingsPrefs.isSound());
        switchFilterByName("SkinNature");
        camera.setEnableFaceDetection(true);
        camera.startCameraCapture();
    }

    @Override
    public void update() {
        hideSettingPanel();
    }


    @Override
    protected void loadView(ViewGroup view) {
        StatisticsManger.appendComponent(ComponentActType.sdkSimpleCamera);

        cameraView = (SelfRelativeLayout) getViewById(R.id.cameraView);
        cameraView.setUpdateCallback(this);
        cameraView.setInterceptEnabled(touchFlag == 0);
        cameraView.setOnClickListener(clickListener);
        settingsButton = (ImageView) getViewById(R.id.iv_settings);
        settingsButton.setOnClickListener(clickListener);
        switchCameraButton = (TuSdkImageButton) getViewById(R.id.switchCameraButton);
        switchCameraButton.setOnClickListener(clickListener);
        settingContent = (LinearLayout) getViewById(R.id.setting_content);
        // 60dp in pixels: at density 3 this is 180.
        settingHeight = (int) (60 * CameraApplication.getInstance().getDensity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, settingHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingContent.setLayoutParams(params);
        timeLapseNumber = (TextView) getViewById(R.id.tv_frag_camera_time_lapse_number);
        timeLapseNumber.setVisibility(View.VISIBLE);
        // The camera switch is shown only when the device has more than one camera.
        showViewIn(switchCameraButton, CameraHelper.cameraCounts() > 1);
        captureButton = (TuSdkButton) getViewById(R.id.captureButton);
        captureButton.setOnClickListener(clickListener);
        stickerButton = (ImageView) getViewById(R.id.strickerButton);
        stickerButton.setOnClickListener(clickListener);
        beautyfaceButton = (ImageView) getViewById(R.id.beautyfaceButton);
        captureButton = (TuSdkButton) getViewById(R.id.captureButton);
        puzzleButton = (ImageView) getViewById(R.id.puzzleImageview);
        filterButton = (ImageView) getViewById(R.id.filterButton);
        functionBackground = (RelativeLayout) getViewById(R.id.functionbackgroud);
        RelativeLayout.LayoutParams functionParam = (RelativeLayout.LayoutParams) functionBackground.getLayoutParams();
        // Example: a 1920x1080 screen at density 3 gives 1920 - 180 - 1080 = 660 px.
        functionHeight = CameraApplication.getInstance().getScreenHeight() - CameraApplication.getInstance().dp2px(60) - CameraApplication.getInstance().getScreenWidth();
        functionParam.height = functionHeight;
        functionBackground.setLayoutParams(functionParam);
        puzzleLayout = (LinearLayout) getViewById(R.id.puzzlelayout);
        puzzleItemSize = (int) (200 * CameraApplication.getInstance().getDensity());

        filterNameView = (TextView) getViewById(R.id.textview_filtername);
        // Puzzle items are read from puzzle.json and shown in a horizontal list.
        puzzleItems = CameraUtils.loadResourceItems(getContext(), "puzzle.json");
        puzzleRecyclerView = (RecyclerView) getViewById(R.id.puzzle_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        puzzleRecyclerView.setLayoutManager(layoutManager);
        PuzzleAdapter puzzleAdapter = new PuzzleAdapter(puzzleItems, getContext());
        puzzleRecyclerView.setAdapter(puzzleAdapter);
        puzzleImageView = (ImageView) getViewById(R.id.puzzleImageview);
        puzzleImageView.setOnClickListener(clickListener);
        bulbLightLayout = (RelativeLayout) getViewById(R.id.bulblight);

        animLayout = (RelativeLayout) getViewById(R.id.relativelayout_anim);
        gridView = (RecyclerView) getViewById(R.id.gridview);
        gridAdapter = new PhotoGridAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(gridAdapter);
        configBar = (RelativeLayout) getViewById(R.id.configBar);
        timerButton = (ImageView) getViewById(R.id.timer);
        timerButton.setOnClickListener(clickListener);
        flashButton = (ImageView) getViewById(R.id.flash);
        flashButton.setOnClickListener(clickListener);
        lightButton = (ImageView) getViewById(R.id.light);
        lightButton.setOnClickListener(clickListener);
        touchButton = (ImageView) getViewById(R.id.touch);
        touchButton.setOnClickListener(clickListener);
        sizeButton = (ImageView) getViewById(R.id.size);
        // Starts on 9:16; the matching theme is applied when viewDidLoad calls applyOutputSize.
        sizeButton.getDrawable().setLevel(2);
        sizeButton.setOnClickListener(clickListener);
        filterButton = (ImageView) getViewById(R.id.filterButton);
        filterButton.setOnClickListener(clickListener);
        beautyfaceButton = (ImageView) getViewById(R.id.beautyfaceButton);
        beautyfaceButton.setOnClickListener(clickListener);
        groupFilterView = (TuCameraFilterView) getViewById(R.id.lsq_group_filter_view);
        filterBar = getViewById(R.id.lsq_group_filter_bar);
        groupFilterView.setActivity(getActivity());
        groupFilterView.setDelegate(filterDelegate);
        groupFilterView.setDefaultShowState(false);
        groupFilterView.setDisplaySubtitles(true);
        groupFilterView.loadFilters();

        // No camera exists yet, so this only colours the flash options; the camera gets the mode
        // on its first start.
        setFlashMode(flashMode);

        // Starts ad loading for this screen; it is torn down in onDestroyView.
        com.elnetro.adloadhelper.AdManager.getInstance().loadAd(getContext(), "YOUR_AD_PLACEMENT_ID");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and series shots so none run after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (camera != null) {
            // Pending shot messages see the null camera and do nothing until a camera exists
            // again.
            camera.destroy();
            camera = null;
        }
        com.elnetro.adloadhelper.AdManager.getInstance().destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // Stopping leaves the series state alone; a later restart's started event reschedules
            // the next shot.
            camera.stopCameraCapture();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFragmentPause() && camera != null) {
            // Restarting fires a started event, which re-applies flash and, during a series,
            // reschedules the next shot.
            camera.startCameraCapture();
        }
    }

    /**
     * Runs after all views are loaded: opens the camera and applies the settings
     */
    @Override
    protected void viewDidLoad(ViewGroup rootView) {
        // Starts on the front camera; frontCamera is set before updateFlashForCamera so flash is
        // disabled and the fill light offered.
        camera = TuSdk.camera(getActivity(), CameraConfigs.CameraFacing.Front, cameraView);
        frontCamera = true;
        updateFlashForCamera();
        camera.setCameraListener(cameraListener);
        applyOutputSize();
        lightMode = 0;
        camera.adapter().setFocusTouchView(TuFocusTouchView.getLayoutId());
        camera.adapter().setDisableCaptureSound(!SettingsPrefs.isSound());
        switchFilterByName("SkinNature");
        camera.setEnableFaceDetection(true);
        camera.startCameraCapture();
    }

    /**
     * Opens the group view; the filter bar is made visible by the caller.
     */
    protected void showFilterGroup() {
        groupFilterView.showGroupView();
    }

    /**
     * Uses the same group view as the filters but shows the puzzle layout in place of the filter
     * bar.
     */
    public void showPuzzle() {
        groupFilterView.showGroupView();
        filterBar.setVisibility(View.GONE);
        puzzleLayout.setVisibility(View.VISIBLE);
    }
}
