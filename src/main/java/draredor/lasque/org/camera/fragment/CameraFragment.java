/*
 * Runs a still-camera screen. viewDidLoad creates a front-facing SDK camera inside cameraView, and
 * startCamera rebuilds it whenever the picture size changes. Taps reach one click listener that
 * drives the settings panel, flash, fill light, touch-to-shoot, timer and aspect ratio, and each
 * icon's drawable level holds that control's current state. A capture fires at once or runs
 * through countdownHandler, which posts message 1 each second until the count runs out.
 * cameraListener saves each taken picture and opens a preview activity with the saved path, while
 * the lifecycle callbacks stop, restart and destroy the camera.
 */
package draredor.lasque.org.camera.fragment;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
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

import com.elnetro.adloadhelper.AdManager;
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
import org.lasque.tusdk.core.utils.image.RatioType;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraFilterView;
import org.lasque.tusdk.impl.components.camera.TuFocusTouchView;
import org.lasque.tusdk.modules.components.ComponentActType;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItem;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.CameraPreviewActivity;
import draredor.lasque.org.camera.GalleryActivity;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.adapter.PuzzleAdapter;
import draredor.lasque.org.camera.entity.FolderInfo;
import draredor.lasque.org.camera.interfaces.UpdateCallback;
import draredor.lasque.org.camera.utils.AnimationHelper;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.SettingsPrefs;
import draredor.lasque.org.camera.views.SelfRelativeLayout;

/**
 * Implements UpdateCallback so cameraView can call update(), which only collapses the settings
 * panel.
 */
public class CameraFragment extends TuFragment implements UpdateCallback {
    private SelfRelativeLayout cameraView;
    /**
     * The live camera. It is null until viewDidLoad, after onDestroyView, and for a moment inside
     * startCamera while it is rebuilt, so most callers check it for null first.
     */
    private TuSdkStillCameraInterface camera;

    private RelativeLayout functionBackground;
    private ImageView settingsButton;
    private LinearLayout settingContent;
    private TuSdkImageButton switchCameraButton;

    private RelativeLayout bulbLayout;
    private TuSdkButton captureButton;
    private ImageView stickerButton;
    private ImageView beautyfaceButton;
    private ImageView filterButton;
    private ImageView puzzleButton;
    private LinearLayout flashContainer;

    /**
     * Flash option labels, each tagged with a CameraFlash value; setFlash colours the label whose
     * tag equals the chosen mode and resets the rest.
     */
    private ArrayList<TextView> flashTextViews = new ArrayList<>(3);
    private ArrayList<FolderInfo> puzzleItems;
    /**
     * Sizes in pixels: settingHeight is both the panel height and its slide distance,
     * functionHeight is the space left under a square preview, and puzzleHeight is 200dp.
     */
    private int settingHeight, functionHeight, puzzleHeight;
    private TextView countdownText;

    private ImageView timerIcon, flashIcon, lightIcon, touchIcon, sizeIcon;
    /**
     * countdown is the seconds left in a timed capture; touchMode 1 makes a tap on the preview
     * shoot; lightMode 1 means the fill-light filter is on, and updateCameraControls sets it to 2
     * on the back camera.
     */
    private int countdown, touchMode, lightMode;
    private boolean frontCamera = false, puzzleShowing;
    /**
     * True while the settings panel slides out, so a second hide request during the animation is
     * ignored.
     */
    private boolean isAnimating = false;
    /**
     * The last requested flash mode; cameraListener applies it again each time the camera reports
     * that it has started.
     */
    private CameraConfigs.CameraFlash flashMode = CameraConfigs.CameraFlash.Off;

    /**
     * Each message 1 lowers countdown by one. While it stays positive, the number is shown with a
     * scale animation and the next tick is posted 1000 ms later; at zero the text hides and the
     * camera shoots. Example: countdown 4 shows 3, 2 and 1, then captures about 3 s after the
     * press.
     */
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdown--;
                    if (countdown > 0) {
                        countdownText.setText(countdown + "");
                        AnimationHelper.startViewAnimation(countdownText, getActivity(), R.anim.anim_text_scale, View.VISIBLE);
                        Message message = countdownHandler.obtainMessage(1);
                        countdownHandler.sendMessageDelayed(message, 1000);
                    } else {
                        //拍照
                        countdownText.setVisibility(View.GONE);
                        if (null != camera) {
                            stickerButton.setImageResource(R.drawable.gallery);
                            camera.captureImage();
                        }

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only sets the root layout; views are looked up in loadView.
     */
    public CameraFragment() {
        setRootViewLayoutId(R.layout.camera_fragment);
    }

    @Override
    protected void loadView(ViewGroup view) {
        // Registers this screen with the SDK statistics before any view setup.
        StatisticsManger.appendComponent(ComponentActType.sdkSimpleCamera);
        cameraView = (SelfRelativeLayout) getViewById(R.id.cameraView);
        cameraView.setUpdateCallback(this);
        // touchMode starts at 0, so interception starts enabled; the touch toggle later keeps this
        // flag in step with touchMode.
        cameraView.setInterceptEnabled(touchMode == 0);
        cameraView.setOnClickListener(clickListener);

        settingsButton = (ImageView) getViewById(R.id.iv_settings);
        settingsButton.setOnClickListener(clickListener);
        switchCameraButton = (TuSdkImageButton) getViewById(R.id.switchCameraButton);
        switchCameraButton.setOnClickListener(clickListener);

        settingContent = (LinearLayout)getViewById(R.id.setting_content);
        // 60dp converted to pixels with the app's density; hideSettings and showSettings also use
        // it as the slide offset.
        settingHeight = (int) (60 * CameraApplication.getInstance().getDensity());
        RelativeLayout.LayoutParams settingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, settingHeight);
        settingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingContent.setLayoutParams(settingParams);
        countdownText = (TextView) getViewById(R.id.tv_frag_camera_time_lapse_number);
        countdownText.setVisibility(View.VISIBLE);
        // The switch button is shown only when the device reports more than one camera.
        showViewIn(switchCameraButton, CameraHelper.cameraCounts() > 1);

        captureButton = (TuSdkButton) getViewById(R.id.captureButton);
        captureButton.setOnClickListener(clickListener);
        stickerButton = (ImageView) getViewById(R.id.strickerButton);
        stickerButton.setOnClickListener(clickListener);
        beautyfaceButton = (ImageView) getViewById(R.id.beautyfaceButton);
        captureButton = (TuSdkButton) getViewById(R.id.captureButton);
        puzzleImage = (ImageView) getViewById(R.id.puzzleImageview);
        filterButton = (ImageView) getViewById(R.id.filterButton);
        functionBackground = (RelativeLayout) getViewById(R.id.functionbackgroud);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) functionBackground.getLayoutParams();
        // Screen height minus a 60dp bar minus the screen width, which is the space under a square
        // preview. Example: a 1080x1920 screen at density 3 gives 1920 - 180 - 1080 = 660 px.
        functionHeight = CameraApplication.getInstance().getScreenHeight() - CameraApplication.getInstance().dp2px(60.0f) - CameraApplication.getInstance().getScreenWidth();
        params.height = functionHeight;
        functionBackground.setLayoutParams(params);

        puzzleLayout = (LinearLayout) getViewById(R.id.puzzlelayout);
        puzzleHeight = (int) (200 * CameraApplication.getInstance().getDensity());

        // The puzzle entries are read from the puzzle.json resource and fed to a horizontal list.
        puzzleItems = CameraUtils.loadResourceItems(getContext(), "puzzle.json");
        puzzleRecycler = (RecyclerView) getViewById(R.id.puzzle_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        puzzleRecycler.setLayoutManager(linearLayoutManager);
        PuzzleAdapter puzzleAdapter = new PuzzleAdapter(puzzleItems, getContext());
        puzzleRecycler.setAdapter(puzzleAdapter);
        puzzleButton = (ImageView) getViewById(R.id.puzzleImageview);
        puzzleButton.setOnClickListener(clickListener);

        bulbLayout = (RelativeLayout) getViewById(R.id.bulblight);

        configBar = (RelativeLayout) getViewById(R.id.configBar);
        timerIcon = (ImageView) getViewById(R.id.timer);
        timerIcon.setOnClickListener(clickListener);
        flashIcon = (ImageView) getViewById(R.id.flash);
        flashIcon.setOnClickListener(clickListener);
        lightIcon = (ImageView) getViewById(R.id.light);
        lightIcon.setOnClickListener(clickListener);
        touchIcon = (ImageView) getViewById(R.id.touch);
        touchIcon.setOnClickListener(clickListener);
        sizeIcon = (ImageView) getViewById(R.id.size);
        // Level 2 selects the 16:9 picture size in updateOutputSize; levels 0 and 1 select square
        // and 4:3.
        sizeIcon.getDrawable().setLevel(2);
        sizeIcon.setOnClickListener(clickListener);
        filterButton = (ImageView) getViewById(R.id.filterButton);
        filterButton.setOnClickListener(clickListener);
        beautyfaceButton = (ImageView) getViewById(R.id.beautyfaceButton);
        beautyfaceButton.setOnClickListener(clickListener);

        filterView = (TuCameraFilterView) getViewById(R.id.lsq_group_filter_view);
        filterBar = getViewById(R.id.lsq_group_filter_bar);
        filterView.setActivity(getActivity());
        filterView.setDelegate(filterDelegate);
        // The filter panel starts hidden, loads its list now, and reports selections through
        // filterDelegate.
        filterView.setDefaultShowState(false);
        filterView.setDisplaySubtitles(true);
        filterView.loadFilters();
        // Applies the initial Off mode to the labels; when no camera exists yet, only the label
        // colours change.
        setFlash(flashMode);
        AdManager.getInstance().loadAd(getContext(), "YOUR_AD_PLACEMENT_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so that a timed capture cannot fire after the fragment
        // is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        AdManager.getInstance().destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the camera together with the view and sets it to null, so onPause and onResume
        // then skip it.
        if (camera != null) {
            camera.destroy();
            camera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            this.camera.stopCameraCapture();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts capture only when the fragment is not marked paused and a camera exists.
        if (!isFragmentPause() && camera != null) {
            this.camera.startCameraCapture();
        }
    }

    @Override
    public void update() {
        // cameraView reaches this method through UpdateCallback.
        hideSettings();
    }

    /**
     * 补光灯模式: 只保留 1, 其余归 0
     */
    private int clampLightMode(int mode) {
        switch (mode) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Stores the mode, recolours the matching label, and forwards the mode to the camera if one
     * exists; cameraListener reapplies flashMode after every camera start.
     */
    private void setFlash(CameraConfigs.CameraFlash flash) {
        flashMode = flash;

        for (TextView textView : flashTextViews) {
            if (flash.equals(textView.getTag())) {
                textView.setTextColor(getResColor(R.color.demo_flash_selected));
            } else {
                textView.setTextColor(getResColor(R.color.demo_flash_normal));
            }
        }

        if (camera != null) {
            camera.setFlashMode(flash);
        }
    }

    private TuCameraFilterView filterView;
    private View filterBar;
    private RelativeLayout configBar;
    private LinearLayout puzzleLayout;
    private ImageView puzzleImage;
    private RecyclerView puzzleRecycler;

    /*
    filter
    */
    private boolean applyFilterCode(String code) {
        if (this.camera == null) {
            return false;
        }

        String filterName = code == null ? "Normal" : code;
        this.camera.switchFilter(filterName);

        return true;
    }

    /**
     * Works like applyFilterCode, but takes the code from a filter option; a null option gives
     * Normal.
     */
    private boolean applyFilterOption(FilterOption option) {
        if (this.camera == null) return false;

        String filterName = option != null ? option.code : "Normal";
        this.camera.switchFilter(filterName);

        return true;
    }

    /**
     * Height-to-width ratios that findPictureSize compares for exact equality: square is 1.0, 4:3
     * is 0.75 and 16:9 is 0.5625.
     */
    final private float ratioSquare = 1.0f;
    final private float ratioFourThree = 0.75f;
    final private float ratioSixteenNine = 0.5625f;
    final private float ratioWide = 0.5625f;

    /**
     * Maps the size icon level to a ratio (0 is square, 1 is 4:3, any other level is 16:9), picks
     * a picture size and sets the matching preview region. It needs a camera, and only startCamera
     * and viewDidLoad call it, right after one is created.
     */
    private void updateOutputSize() {
        Camera.Size size;
        if (sizeIcon.getDrawable().getLevel() == 0) {
            size = findPictureSize(ratioSquare);
            camera.adapter().changeRegionRatio(RatioType.ratio(2));
        } else if (sizeIcon.getDrawable().getLevel() == 1) {
            size = findPictureSize(ratioFourThree);
            camera.adapter().changeRegionRatio(RatioType.ratio(8));
        } else {
            size = findPictureSize(ratioSixteenNine);
            camera.adapter().changeRegionRatio(RatioType.ratio(16));
        }
        // Height is passed as the first dimension, so a 1280x720 camera size becomes
        // TuSdkSize(720, 1280).
        camera.setOutputSize(new TuSdkSize(size.height, size.width));
    }

    /**
     * Shows the panel and hides the settings and switch buttons while it is open; does nothing if
     * the panel is already visible.
     */
    private void showSettings() {
        if (settingContent.getVisibility() != View.VISIBLE) {
            settingContent.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            AnimationUtils.doSlidingInFromTop(settingContent, -settingHeight, false);
        }
    }

    /**
     * The buttons come back and the panel hides only when the slide-out animation ends;
     * isAnimating turns away any hide request made while that animation runs.
     */
    private void hideSettings() {
        if (settingContent.getVisibility() == View.VISIBLE && !isAnimating) {
            AnimationUtils.doSlidingOutFromTop(settingContent, -settingHeight, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    settingContent.setVisibility(View.GONE);
                    settingsButton.setVisibility(View.VISIBLE);
                    switchCameraButton.setVisibility(View.VISIBLE);
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Rotates the existing camera instead of rebuilding it, then flips frontCamera so that
     * updateCameraControls and any later startCamera use the new side.
     */
    private void switchCamera() {
        if (camera != null) {
            if (lightMode == 1) { // the fill light goes off with the camera it was on
                applyFilterCode("Normal");
                bulbLayout.setVisibility(View.GONE);
            }
            camera.rotateCamera();
            frontCamera = !frontCamera;
            updateCameraControls();
        }
    }

    /**
     * Front camera: the flash icon is fixed at level 3 and not clickable, and the light icon is
     * reset to 0 and enabled. Back camera: the flash icon and flash mode reset to off, and the
     * light icon sits at level 2 and is not clickable.
     */
    private void updateCameraControls() {
        if (frontCamera) {
            lightMode = 0;
            flashIcon.getDrawable().setLevel(3);
            lightIcon.getDrawable().setLevel(lightMode);
            flashIcon.setClickable(false);
            lightIcon.setClickable(true);
        } else {
            lightMode = 2;
            flashIcon.getDrawable().setLevel(0);
            flashIcon.setClickable(true);
            setFlash(CameraConfigs.CameraFlash.Off);
            lightIcon.getDrawable().setLevel(lightMode);
            lightIcon.setClickable(false);
        }
    }

    private void capture() {
        // While a countdown runs its next tick is pending; a press then starts no second one.
        if (camera != null && !countdownHandler.hasMessages(1)) {
            // The timer icon level doubles as the countdown start. Level 0 shoots at once; levels
            // 4, 6 and 11 shoot after one second less than the level, so 6 shows 5 to 1 and
            // captures about 5 s later.
            countdown = timerIcon.getDrawable().getLevel();
            if (countdown == 0) {
                stickerButton.setImageResource(R.drawable.cute_takeed);
                camera.captureImage();
            } else {
                Message message = countdownHandler.obtainMessage(1);
                // The first tick goes out with no delay, so the first number appears at once.
                countdownHandler.sendMessage(message);
            }
        }
    }

    /**
     * Opens the default hardware camera only to read its supported picture sizes, and releases it
     * before returning. Sizes with a side at or above the GPU's maximum are skipped. The ratio
     * test uses exact float equality against height / width.
     */
    public Camera.Size findPictureSize(float ratio) {//寻找适当分辨率
        Camera camera = Camera.open();
        List<Camera.Size> list = CameraHelper.sortSizeList(camera.getParameters().getSupportedPictureSizes());
        int maxSide = TuSdkGPU.getGpuType().getSize();//GPU 支持的最大边长
        // Fallback when no size matches the ratio: a square whose side is the GPU maximum.
        Camera.Size bestSize = camera.new Size(maxSide, maxSide);
        boolean hasBest = false;
        for (Camera.Size size : list) {
            if (size.width >= maxSide || size.height >= maxSide)
                continue;
            // The quality setting chooses a width band: general is under 2000, ordinary is 2000 to
            // 2999, hd is 3000 to 3999 and fullhd is 4000 and up. A width inside the band, or
            // exactly 1280, counts as preferred.
            int preference;
            if ("general".equals(SettingsPrefs.getQuality())) {
                preference = size.width > 0 && size.width < 2000 ? size.width
                        : 1280;
            } else if ("ordinary".equals(SettingsPrefs.getQuality())) {
                preference = size.width >= 2000 && size.width < 3000 ? size.width
                        : 1280;
            } else if ("hd".equals(SettingsPrefs.getQuality())) {
                preference = size.width >= 3000 && size.width < 4000 ? size.width
                        : 1280;
            } else if ("fullhd".equals(SettingsPrefs.getQuality())) {
                preference = size.width >= 4000 ? size.width : 1280;
            } else {
                preference = 1280;
            }
            // A preferred width with the exact ratio ends the search. Example: with hd, a
            // 3264x2448 size gives 2448 / 3264 = 0.75 and is taken at once for 4:3.
            if (size.width == preference) {
                if (size.height / (float) size.width == ratio) {
                    bestSize = size;
                    break;
                }
            }
            // Keeps the first ratio match in sorted-list order, in case no preferred width turns
            // up later.
            if (!hasBest && size.height / (float) size.width == ratio) {
                hasBest = true;
                bestSize = size;
            }
            Log.e("aaaa", "getMaxOutputSize: " + size.width + "     " + size.height + "      " + size.height / (float) size.width + "       " + ratioSquare + "     " + ratioFourThree + "      " + ratioSixteenNine);

        }
        camera.release();
        return bestSize;
    }

    /**
     * Throws away any existing camera and its child views, then builds a new one for the current
     * side with the same setup as viewDidLoad.
     */
    public void startCamera() {//启动相机
        if (camera != null) {
            cameraView.removeAllViews();
            camera.destroy();
            camera = null;
        }
        camera = TuSdk.camera(getActivity(), frontCamera ? CameraConfigs.CameraFacing.Front : CameraConfigs.CameraFacing.Back, cameraView);//实例化camera
        // Sets control state before the listener and output size, matching viewDidLoad; it
        // restarts on the camera that was in use.
        updateCameraControls();//刷新设置控件
        camera.setCameraListener(cameraListener);//设置监听器

        updateOutputSize();
        // This runs after updateCameraControls, so on the back camera it replaces the 2 set there
        // while the light icon still shows level 2.
        lightMode = 0;
        camera.adapter().setFocusTouchView(TuFocusTouchView.getLayoutId());//实例化聚焦遮罩
        camera.adapter().setDisableCaptureSound(!SettingsPrefs.isSound());//声音设置提示音
        // Every rebuild starts on SkinNature, which also removes a Cheerful fill-light filter.
        applyFilterCode("SkinNature");
        camera.setEnableFaceDetection(true);
        camera.startCameraCapture();//启动相机
    }

    /**
     * show group filter
     */
    protected void showFilterGroup() {
        filterView.showGroupView();
    }

    /**
     * Opens the filter group view, but hides its filter bar and shows the puzzle list in that
     * space; the filter button reverses this.
     */
    public void showPuzzle() {
        filterView.showGroupView();
        filterBar.setVisibility(View.GONE);
        puzzleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every clickable control routes here and is told apart by view id.
     */
    private ImageView.OnClickListener clickListener = new TuSdkViewHelper.OnSafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.iv_settings://展开设置
                    showSettings();
                    break;
                case R.id.switchCameraButton:
                    switchCamera();
                    break;
                case R.id.cameraView:
                    // A tap on the preview shoots only in touch mode 1; in mode 0 this case does
                    // nothing.
                    if (touchMode == 1) {
                        capture();
                    }
                    break;
                case R.id.puzzleImageview:
                    hideSettings();
                    if (!puzzleShowing) {
                        showPuzzle();
                    }
                    break;
                case R.id.beautyfaceButton:
                    hideSettings();
                    break;
                case R.id.filterButton:
                    hideSettings();
                    filterBar.setVisibility(View.VISIBLE);
                    puzzleLayout.setVisibility(View.GONE);
                    showFilterGroup();
                    break;
                case R.id.captureButton:
                    hideSettings();
                    capture();
                    break;
                case R.id.timer:
                    // Cycles the timer through levels 0, 4, 6 and 11, then back to 0; any other
                    // level also resets to 0.
                    int timerLevel = timerIcon.getDrawable().getLevel();
                    if (timerLevel == 0) {
                        timerIcon.getDrawable().setLevel(4);
                    } else if (timerLevel == 4) {
                        timerIcon.getDrawable().setLevel(6);
                    } else if (timerLevel == 6) {
                        timerIcon.getDrawable().setLevel(11);
                    } else {
                        timerIcon.getDrawable().setLevel(0);
                    }
                    break;
                case R.id.flash: {
                    int level = flashIcon.getDrawable().getLevel();
                    // Cycles levels 0, 1 and 2, which map to Off, Auto and On below.
                    level = (level + 1) % 3;
                    flashIcon.getDrawable().setLevel(level);
                    CameraConfigs.CameraFlash cameraFlash = CameraConfigs.CameraFlash.Off;
                    switch (level) {
                        case 0:
                            cameraFlash = CameraConfigs.CameraFlash.Off;
                            break;
                        case 1:
                            cameraFlash = CameraConfigs.CameraFlash.Auto;
                            break;
                        case 2:
                            cameraFlash = CameraConfigs.CameraFlash.On;
                            break;
                    }
                    setFlash(cameraFlash);
                    break;
                }
                case R.id.light: {
                    // Alternates between 0 and 1 through clampLightMode. At 1 the Cheerful filter
                    // acts as the fill light and the bulb overlay shows; at 0 the filter returns
                    // to Normal and the overlay hides.
                    lightMode = clampLightMode(lightMode + 1);
                    if (lightMode == 1) {
                        applyFilterCode("Cheerful");
                    } else {
                        applyFilterCode("Normal");
                    }
                    lightIcon.getDrawable().setLevel(lightMode);
                    bulbLayout.setVisibility(lightIcon.getDrawable().getLevel() == 1 ? View.VISIBLE : View.GONE);
                    break;
                }
                case R.id.touch: {
                    // Flips between 0 and 1, keeping touchMode, the icon level and cameraView's
                    // interception in step.
                    touchMode = (touchIcon.getDrawable().getLevel() + 1) % 2;
                    touchIcon.getDrawable().setLevel(touchMode);
                    cameraView.setInterceptEnabled(touchMode == 0);
                    break;
                }
                case R.id.size: {
                    // Cycles the size level through 0, 1 and 2, then rebuilds the camera, because
                    // output size and region are only set when a camera is created.
                    if (sizeIcon.getDrawable().getLevel() == 0) {
                        sizeIcon.getDrawable().setLevel(1);
                    } else if (sizeIcon.getDrawable().getLevel() == 1) {
                        sizeIcon.getDrawable().setLevel(2);
                    } else {
                        sizeIcon.getDrawable().setLevel(0);
                    }
                    startCamera();
                    break;
                }
                case R.id.strickerButton:
                    // Resets the thumbnail icon and opens the gallery.
                    stickerButton.setImageResource(R.drawable.gallery);
                    Intent intent = new Intent(getContext(), GalleryActivity.class);//进入图片画廊
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Only TypeFilter items change the filter; other item types return true and leave it
     * unchanged.
     */
    private TuCameraFilterView.TuCameraFilterViewDelegate filterDelegate = new TuCameraFilterView.TuCameraFilterViewDelegate() {
        @Override
        public boolean onGroupFilterSelected(TuCameraFilterView cameraFilterView, GroupFilterItem filterItem, boolean isSelectedSave) {//通用组滤镜选择
            // With isSelectedSave set, a selection triggers a capture instead of a filter change.
            if(isSelectedSave){
                capture();
                return true;
            }
            switch (filterItem.type) {
                // 切换滤镜
                case TypeFilter:
                    return applyFilterOption(filterItem.filterOption);
            }
            return true;
        }

        @Override
        public void onGroupFilterShowStateChanged(TuCameraFilterView cameraFilterView, boolean willShow) {//通用组滤镜显示状态改变(在显示改变之后)
            Log.e("aaaa","onGroupFilterSelected: "+cameraFilterView.getGroupFilterBar());
        }

        @Override
        public void onGroupFilterShowStateWillChanged(TuCameraFilterView cameraFilterView, boolean willShow) {
            Log.e("aaaa","onGroupFilterSelected: "+willShow);
        }
    };

    /**
     * On each StateStarted event, flashMode is reapplied and the flash options are shown, but only
     * when the camera supports flash.
     */
    private TuSdkStillCameraInterface.TuSdkStillCameraListener cameraListener = new TuSdkStillCameraInterface.TuSdkStillCameraListener() {
        @Override
        public void onStillCameraStateChanged(TuSdkStillCameraInterface camera, TuSdkStillCameraAdapter.CameraState state) {
            if (state == TuSdkStillCameraAdapter.CameraState.StateStarted) {
                if (camera.canSupportFlash()) {
                    camera.setFlashMode(flashMode);
                    showViewIn(flashContainer, true);
                } else {
                    showViewIn(flashContainer, false);
                }
            }
        }
        
        /**
         * 拍照结束后执行
         */
        @Override
        public void onStillCameraTakedPicture(TuSdkStillCameraInterface camera, TuSdkResult result) {

            try {
                // Saves the image, watermarked when the setting is on, under the configured path and opens the preview with
                // that path; an IO failure only prints the trace and no preview opens.
                String path = CameraUtils.saveBitmap(getActivity(), SettingsPrefs.getFilePath(), true, SettingsPrefs.isWatermark() ? CameraUtils.addWatermark(result.image) : result.image);
                Intent intent = new Intent(getActivity(), CameraPreviewActivity.class);
                // The saved file path is passed to the preview under the result key.
                intent.putExtra("result", path);
                getContext().startActivity(intent);
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onFilterChanged(SelesOutInput source) {
        }
    };

    /**
     * Same setup as startCamera, but the side is always front, and frontCamera is set before
     * updateCameraControls reads it.
     */
    @Override
    protected void viewDidLoad(ViewGroup rootViewGroup) {
        camera = TuSdk.camera(getActivity(), CameraConfigs.CameraFacing.Front, cameraView);
        frontCamera = true;
        updateCameraControls();
        camera.setCameraListener(cameraListener);

        updateOutputSize();
        lightMode = 0;
        camera.adapter().setFocusTouchView(TuFocusTouchView.getLayoutId());
        camera.adapter().setDisableCaptureSound(!SettingsPrefs.isSound());
        camera.setEnableFaceDetection(true);
        applyFilterCode("SkinNature");
        camera.startCameraCapture();
    }
}
