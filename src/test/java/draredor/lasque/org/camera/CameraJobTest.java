/*
 * Robolectric tests of the camera flow. Each starts NewMainActivity with one camera registered and
 * storage emptied, opens the camera host activity from the main screen's handler, and drives it by
 * clicks that settle the looper and task pool after each. One test captures and checks the saved
 * file, its watermark and the preview screen's continue, download and clear buttons; one checks
 * the self-timer countdown and its cycle; one walks the flash, fill light, settings, puzzle,
 * filter, touch-shot, camera switch and sticker controls, read as drawable levels.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.modules.components.TuSdkHostActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import draredor.lasque.org.camera.utils.SettingsPrefs;

/** The camera, from the main screen's camera button to the preview and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    private NewMainActivity main;

    @Before
    public void setUp() {
        // One camera is registered so the camera screen has a device; the controls test adds a
        // second one to make switching possible.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppTestSupport.storage();
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    private Activity openCamera() {
        // Robolectric only records started activities, so the test checks the intent is for
        // TuSdkHostActivity and builds that activity itself from the same intent.
        main.camera(null);
        Intent host = shadowOf(main).getNextStartedActivity();
        assertEquals(TuSdkHostActivity.class.getName(), host.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(TuSdkHostActivity.class, host).setup().get();
        AppTestSupport.settle();
        return camera;
    }

    private static void click(Activity activity, int id) {
        // Settling after each click lets posted work and pool tasks, such as a capture or a camera
        // restart, finish before the next assertion.
        activity.findViewById(id).performClick();
        AppTestSupport.settle();
    }

    private static int level(Activity activity, int id) {
        // Each control shows its state as the level of its ImageView's drawable, so the tests
        // compare levels rather than pictures.
        return ((ImageView) activity.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void captureSavesWatermarkedPhotoAndPreviewClearsKeepsOrShares() throws Exception {
        Activity camera = openCamera();
        click(camera, R.id.size);
        click(camera, R.id.size); // 4:3: the camera restarts with 600x800 (the 800x600 picture size)
        click(camera, R.id.captureButton);

        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the saved file's path as the 'result' extra, and the file must sit
        // in the folder SettingsPrefs names.
        File photo = new File(preview.getStringExtra("result"));
        assertEquals(new File(SettingsPrefs.getFilePath()), photo.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(600, saved.getWidth());
        assertEquals(800, saved.getHeight());
        // A point near the top, away from the watermark band, keeps the shot's grey: green 0x88
        // within 8.
        assertEquals(0x88, Color.green(saved.getPixel(300, 100)), 8);
        assertTrue("watermark drawn", marked(saved));

        CameraPreviewActivity shared = Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup().get();
        // Continue starts ShareActivity with the path as 'url' and type 3; clear_cancel afterwards
        // only finishes the screen and the continued photo stays on storage.
        shared.findViewById(R.id.continue_prompt).performClick();
        Intent share = shadowOf(shared).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(photo.getPath(), share.getStringExtra("url"));
        assertEquals(3, share.getIntExtra("type", -1));
        shared.findViewById(R.id.clear_cancel).performClick();
        assertTrue(shared.isFinishing());
        assertTrue("continued photo is kept", photo.exists());

        // Each case builds a new preview from the same intent, so download and then clear act on
        // the same file in turn.
        CameraPreviewActivity kept = Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup().get();
        kept.findViewById(R.id.download).performClick();
        // Download shows the file's path as a toast and finishes, leaving the file in place.
        assertEquals(photo.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(kept.isFinishing());
        assertTrue(photo.exists());

        CameraPreviewActivity cleared = Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup().get();
        // Cleared without continuing, the preview deletes the photo; this case runs last because
        // it removes the file the others use.
        cleared.findViewById(R.id.clear_cancel).performClick();
        assertTrue(cleared.isFinishing());
        assertFalse("cleared photo is deleted", photo.exists());

        // The same camera screen captures again after the switch is turned off, and the new file
        // must show nothing in the band.
        SettingsPrefs.setWatermark(false);
        click(camera, R.id.captureButton);
        assertFalse("no watermark with the switch off",
                marked(BitmapFactory.decodeFile(shadowOf(camera).getNextStartedActivity().getStringExtra("result"))));
    }

    /** Whether a grey 600x800 shot has something drawn in the band along its bottom where the watermark goes. */
    private static boolean marked(Bitmap saved) {
        // The band starts 40 pixels plus the mark's height above the bottom, so a mark 60 pixels
        // high gives y from 700 to 799; every second pixel is sampled and a red value more than 40
        // away from 0x88 counts as drawn.
        Bitmap mark = BitmapFactory.decodeResource(CameraApplication.getInstance().getResources(), R.drawable.watermark);
        for (int x = 0; x < 600; x += 2) {
            for (int y = 800 - mark.getHeight() - 40; y < 800; y += 2) {
                if (Math.abs(Color.red(saved.getPixel(x, y)) - 0x88) > 40) return true;
            }
        }
        return false;
    }

    @Test
    public void timerCountsDownThreeTwoOneBeforeTheShot() {
        Activity camera = openCamera();
        click(camera, R.id.timer);
        // One timer click gives level 4; the loop then expects 3, 2 and 1, one per idled second,
        // with no preview started while counting.
        assertEquals(4, level(camera, R.id.timer));
        click(camera, R.id.captureButton);
        TextView number = (TextView) camera.findViewById(R.id.tv_frag_camera_time_lapse_number);
        for (String shown : new String[]{"3", "2", "1"}) {
            assertEquals(shown, number.getText().toString());
            assertNull("no shot yet", shadowOf(camera).getNextStartedActivity());
            click(camera, R.id.captureButton); // pressed again while counting: no second countdown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        AppTestSupport.settle();
        assertEquals(View.GONE, number.getVisibility());
        assertEquals(CameraPreviewActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // Four more idle seconds must start no second preview, so the presses made during the
        // countdown did not queue another shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull("one shot", shadowOf(camera).getNextStartedActivity());
        // the timer cycles 4, 6, 11 and back to 0 (no countdown)
        click(camera, R.id.timer);
        click(camera, R.id.timer);
        // Two clicks from 4 pass 6 and reach 11; a third returns to 0.
        assertEquals(11, level(camera, R.id.timer));
        click(camera, R.id.timer);
        assertEquals(0, level(camera, R.id.timer));
    }

    @Test
    public void controlsFlashLightTouchSettingsFilterPuzzleAndSticker() {
        Activity camera = openCamera();
        // the front camera: no flash (level 3, not clickable), the fill light toggles the bulb
        assertEquals(3, level(camera, R.id.flash));
        assertFalse(camera.findViewById(R.id.flash).isClickable());
        click(camera, R.id.light);
        assertEquals(1, level(camera, R.id.light));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.bulblight).getVisibility());
        click(camera, R.id.light);
        assertEquals(0, level(camera, R.id.light));
        assertEquals(View.GONE, camera.findViewById(R.id.bulblight).getVisibility());
        // the settings strip opens in place of the settings button
        click(camera, R.id.iv_settings);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.setting_content).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.iv_settings).getVisibility());
        // the puzzle list, then the filter bar
        click(camera, R.id.puzzleImageview);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.lsq_group_filter_view).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.puzzlelayout).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.lsq_group_filter_bar).getVisibility());
        click(camera, R.id.filterButton);
        assertEquals(View.GONE, camera.findViewById(R.id.puzzlelayout).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.lsq_group_filter_bar).getVisibility());
        // touch-to-shoot: a tap on the preview takes the picture
        click(camera, R.id.cameraView);
        // With touch-to-shoot at level 0 a tap on the preview starts nothing; at level 1 the same
        // tap starts the preview screen.
        assertNull(shadowOf(camera).getNextStartedActivity());
        click(camera, R.id.touch);
        assertEquals(1, level(camera, R.id.touch));
        click(camera, R.id.cameraView);
        assertEquals(CameraPreviewActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // the rear camera (a second camera is there): the flash cycles Off, Auto, On, the fill light is off
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // A new camera screen is built so it sees both cameras; after the switch the flash starts
        // at 0 and the fill light sits at level 2 and cannot be clicked.
        camera = openCamera();
        click(camera, R.id.switchCameraButton);
        assertEquals(0, level(camera, R.id.flash));
        assertEquals(2, level(camera, R.id.light));
        assertFalse(camera.findViewById(R.id.light).isClickable());
        // Each flash click moves the level on: 1, 2, then back to 0.
        for (int expected : new int[]{1, 2, 0}) {
            click(camera, R.id.flash);
            assertEquals(expected, level(camera, R.id.flash));
        }
        // the sticker button opens the gallery
        click(camera, R.id.strickerButton);
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
