/*
 * Drives the GIF camera under Robolectric, from the main screen's second tile through a timed
 * series of nine shots to the GIF screen. It then reads the written GIF file back byte by byte to
 * check its size, frame count, delay and looping against the stored settings. Time moves by idling
 * the main looper one second at a time, each step followed by settle(), and that is how the series
 * passes from shot to shot. The second test checks that the series carries on after a failed save
 * and after the camera fragment was replaced and then restored from the back stack.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.modules.components.TuSdkHostActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.SettingsPrefs;

/** The GIF camera, from the main screen's GIF tile through nine shots to the GIF screen. */
@RunWith(RobolectricTestRunner.class)
public class GifCameraJobTest {

    /** The GIF settings as the settings page stores them. */
    static void gifSettings(int width, int height, int delay, int colors, int quality) {
        // commit() writes at once, so the values are in place before the camera screen reads them.
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putInt("width", width)
                .putInt("height", height).putInt("delay", delay).putInt("color", colors).putInt("quality", quality).commit();
    }

    /** What a GIF file holds: {width, height, frames, first frame's delay (1/100 s), loop count, largest colour table}. */
    static int[] readGif(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        assertEquals("GIF89a", new String(b, 0, 6));
        // Width and height are little-endian at offsets 6 and 8. The frame count starts at 0,
        // while delay and loop count stay -1 until a block holding them is found.
        int[] info = {u16(b, 6), u16(b, 8), 0, -1, -1, 0};
        // Skips the 13 header bytes, plus the global colour table when bit 0x80 of byte 10 is set:
        // 3 bytes times 2^(n+1) entries, with n the low 3 bits, so n = 7 gives 3 << 8 = 768 bytes.
        int p = 13 + ((b[10] & 0x80) != 0 ? 3 << ((b[10] & 7) + 1) : 0);
        // 0x3b is the trailer; every block before it is either an extension (0x21) or an image
        // descriptor (0x2c).
        while (b[p] != 0x3b) {
            if (b[p] == 0x21) {
                int label = b[p + 1] & 0xff;
                // Graphic control extension: the delay sits after the introducer, the label, the
                // size byte and the packed byte; only the first frame's delay is kept.
                if (label == 0xf9 && info[3] < 0) info[3] = u16(b, p + 4);
                // Application extension: an 11-byte identifier from p + 3, then a size byte and a
                // sub-block id at p + 14 and p + 15, and the loop count at p + 16.
                if (label == 0xff && new String(b, p + 3, 11).equals("NETSCAPE2.0")) info[4] = u16(b, p + 16);
                // Moves only past the introducer and the label. The sub-block loop below then
                // reads the extension's fixed block size as a length and skips that block and all
                // that follow.
                p += 2;
            } else {
                assertEquals(0x2c, b[p]);
                info[2]++;
                // Packed byte of the image descriptor: bit 0x80 marks a local colour table of
                // 2^(n+1) entries.
                int flags = b[p + 9] & 0xff;
                int table = (flags & 0x80) != 0 ? 1 << ((flags & 7) + 1) : 0;
                info[5] = Math.max(info[5], table);
                // Skips the 10-byte descriptor, 3 bytes per table entry and the LZW minimum code
                // size byte, landing on the first image data sub-block.
                p += 10 + 3 * table + 1;
            }
            while (b[p] != 0) p += (b[p] & 0xff) + 1; // data sub-blocks
            // Moves past the zero-length block that ends the sub-blocks.
            p++;
        }
        return info;
    }

    /**
     * Little-endian unsigned 16-bit value at i.
     */
    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    @Test
    public void nineShotsMakeAGifWithTheSettingsThatCanBeKept() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppTestSupport.storage();
        // 120x90 output with a stored delay of 300. The GIF later holds a delay of 30 hundredths,
        // so the stored value reaches the file divided by 10.
        gifSettings(120, 90, 300, 16, 90);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.recyclerview);
        tiles.getChildAt(1).performClick(); // function 1: the GIF camera
        Intent host = shadowOf(main).getNextStartedActivity();
        assertEquals(TuSdkHostActivity.class.getName(), host.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(TuSdkHostActivity.class, host).setup().get();
        AppTestSupport.settle();
        View shoot = camera.findViewById(R.id.captureButton);
        // getGlobalVisibleRect is true only when some part of the button is on screen.
        assertTrue("Shoot shows on opening, over the full-screen preview", shoot.isShown() && shoot.getGlobalVisibleRect(new Rect()));
        camera.findViewById(R.id.size).performClick();
        camera.findViewById(R.id.size).performClick(); // 4:3, frames of 600x800
        // The first shot is taken on the tap, and the rest follow one a second.
        shoot.performClick();
        AppTestSupport.settle();

        RecyclerView grid = (RecyclerView) camera.findViewById(R.id.gridview);
        // The grid's parent shows once shooting has begun.
        assertEquals(View.VISIBLE, ((View) grid.getParent()).getVisibility());
        // Seven one-second steps take shots 2 to 8.
        for (int shot = 2; shot <= 8; shot++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppTestSupport.settle();
        }
        int red = 0; // after eight shots the grid marks nine cells
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell counts as marked only when its background is exactly the opaque colour
            // 0xffcc0000.
            red += ((ColorDrawable) grid.getChildAt(i).getBackground()).getColor() == 0xffcc0000 ? 1 : 0;
        }
        assertEquals(9, grid.getChildCount());
        assertEquals(9, red);
        // No GIF screen yet: the ninth shot is due one second later.
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.settle();

        Intent gifIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), gifIntent.getComponent().getClassName());
        ArrayList<String> frames = gifIntent.getStringArrayListExtra("bitmaps");
        assertEquals(9, frames.size());
        // The last frame keeps the 600-pixel width of the chosen size, although the GIF is written
        // at 120.
        assertEquals(600, BitmapFactory.decodeFile(frames.get(8)).getWidth());

        GifActivity gifScreen = Robolectric.buildActivity(GifActivity.class, gifIntent).setup().get();
        ImageView gifView = (ImageView) gifScreen.findViewById(R.id.gifimageview);
        // The image view only turns visible once the GIF is ready.
        AppTestSupport.await(() -> gifView.getVisibility() == View.VISIBLE);
        AppTestSupport.settle();
        assertTrue("the GIF has room on screen", gifView.getHeight() > 100);
        assertEquals("9/9", ((TextView) gifScreen.findViewById(R.id.progress_text)).getText().toString());
        Bitmap shown = ((BitmapDrawable) gifView.getDrawable()).getBitmap();
        // The shown frame has the 120-pixel width from the settings, not the source frame's width.
        assertEquals(120, shown.getWidth());
        // The green channel at the frame's centre (60, 45) must be within 8 of 0x88.
        assertEquals(0x88, Color.green(shown.getPixel(60, 45)), 8);
        for (String frame : frames) {
            assertFalse("source frames are deleted", new File(frame).exists());
        }
        // The GIF is written beside the frames, and exactly one .gif must be there.
        File[] gifs = new File(frames.get(0)).getParentFile().listFiles((d, n) -> n.endsWith(".gif"));
        assertEquals(1, gifs.length);
        int[] gif = readGif(gifs[0]);
        assertEquals(120, gif[0]);
        assertEquals(90, gif[1]);
        assertEquals(9, gif[2]);
        // The stored 300 becomes 30 hundredths of a second.
        assertEquals(30, gif[3]);
        assertEquals("loops forever", 0, gif[4]);

        // download keeps the GIF, so after clear_cancel finishes the screen the file remains.
        gifScreen.findViewById(R.id.download).performClick();
        gifScreen.findViewById(R.id.clear_cancel).performClick();
        assertTrue(gifScreen.isFinishing());
        assertTrue("a kept GIF stays", gifs[0].exists());

        camera.findViewById(R.id.strickerButton).performClick();
        assertEquals(ChoosePhotoToGifActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTimedSeriesGoesOnAfterAFailedSaveAndAfterItsViewWasLeft() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File dir = AppTestSupport.storage();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        // The cast gives access to the support fragment manager used below.
        FragmentActivity camera = (FragmentActivity) Robolectric.buildActivity(TuSdkHostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.settle();
        camera.findViewById(R.id.size).performClick(); // full size: square frames of 2048
        camera.findViewById(R.id.timer).performClick(); // 4 s: 3, 2, 1
        File blocked = new File(dir, "blocked"); // a save folder that can't be written
        // createNewFile makes blocked a plain file, so saving into it as a folder fails.
        blocked.createNewFile();
        // Two rounds. In each, a tap starts the countdown, a shot is saved after 3 seconds, and
        // the path is switched for the next shot. In round one that shot fails, so round two's tap
        // resumes the series, and by the end three frames are saved.
        for (String folder : new String[]{blocked.getPath(), dir.getPath()}) {
            camera.findViewById(R.id.captureButton).performClick();
            AppTestSupport.settle();
            TextView number = (TextView) camera.findViewById(R.id.tv_frag_camera_time_lapse_number);
            // In both rounds, the tap restarts the countdown at 3.
            assertTrue("a tap starts the countdown", number.isShown() && number.getText().toString().equals("3"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppTestSupport.settle(); // a shot is saved, the next one is due in a second
            SettingsPrefs.setFilePath(folder);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppTestSupport.settle(); // the next shot: into the blocked folder it fails and the series waits for a tap
            // Resetting to dir keeps the later shots out of the blocked folder.
            SettingsPrefs.setFilePath(dir.getPath());
        }
        // the view is left (kept in the back stack) while the next shot is due, then comes back
        camera.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        AppTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Popping the back stack brings the camera view back.
        camera.getSupportFragmentManager().popBackStack();
        AppTestSupport.settle();
        for (int shot = 4; shot <= 9; shot++) { // one shot a second, as before
            // No GIF screen may start before the ninth frame.
            assertEquals(null, shadowOf(camera).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppTestSupport.settle();
        }
        Intent gifIntent = shadowOf(camera).getNextStartedActivity();
        ArrayList<String> frames = gifIntent.getStringArrayListExtra("bitmaps");
        assertEquals(9, frames.size());
        // Full size gives square frames 2048 wide.
        assertEquals(2048, BitmapFactory.decodeFile(frames.get(8)).getWidth());
        // A request for 120x90 from a 2048-wide frame must return at most 256 wide, which is 2048
        // sampled by 8.
        assertTrue("decoded for the GIF at a fraction of its size", CameraUtils.decodeSampledBitmap(frames.get(8), 120, 90).getWidth() <= 256);
    }
}
