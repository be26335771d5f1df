/*
 * Tests picture in picture under Robolectric: a `PipView` shows the photo sharp inside a hole in a
 * frame, with a blurred copy of it around the hole. Each test starts from a 200 x 150 PNG written
 * by `halves`, whose red|blue edge gives the pixel probes a fixed place to land. The flow goes
 * from main tile 5 through the gallery chooser with type 0 to `PipActivity`, then saves the image
 * and opens the share screen. Separate tests cover the second frame style, enlargement on a wider
 * screen, and the chooser with type 2, which has an album list and a selection strip that leads to
 * the puzzle. The pixel helpers come from `PuzzleJobTest`.
 */
package draredor.lasque.org.camera;

import static draredor.lasque.org.camera.PuzzleJobTest.assertNear;
import static draredor.lasque.org.camera.PuzzleJobTest.await;
import static draredor.lasque.org.camera.PuzzleJobTest.draw;
import static draredor.lasque.org.camera.PuzzleJobTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import draredor.lasque.org.camera.utils.CameraFiles;
import draredor.lasque.org.camera.utils.SettingsPrefs;
import draredor.lasque.org.camera.views.PipView;

/** Picture in picture from the main tile to the share screen; its frame switch; the chooser's albums and strip. */
@RunWith(RobolectricTestRunner.class)
public class PipJobTest {

    /**
     * Ring colours of frame styles 0 and 1, compared with a tolerance of under 24 per channel.
     */
    static final int FRAME0 = Color.rgb(51, 102, 204);
    static final int FRAME1 = Color.rgb(204, 51, 102);
    File camera;

    @Before
    public void storage() throws Exception {
        camera = AppTestSupport.storage();
        AppTestSupport.registerMedia();
        halves(camera, "photo.png");
    }

    @Test
    public void pipFromTileShowsPhotoOverItsBlurSavesAndShares() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("type", -1));
        ChoosePhotoFromGalleryActivity chooser = Robolectric.buildActivity(ChoosePhotoFromGalleryActivity.class, intent).setup().get();
        // Type 0 has no selection view, so a single tap on a photo moves straight on.
        assertEquals(View.GONE, chooser.findViewById(R.id.selected).getVisibility());
        GridView grid = (GridView) chooser.findViewById(R.id.choose_photo_gridview);
        // The grid holds only the halves photo.
        await(() -> grid.getChildCount() == 1);
        settle();
        grid.getChildAt(0).findViewById(R.id.rlPhoto).performClick();
        intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(camera, "photo.png").getPath(), intent.getStringExtra("url"));

        PipActivity pip = Robolectric.buildActivity(PipActivity.class, intent).setup().get();
        PipView view = (PipView) pip.findViewById(R.id.pipview);
        // default style: the photo sharp in the square hole (its red|blue edge at x 162), the blurred copy
        // around it (its edge at x 180 spread), the frame's ring at the hole's border
        await(() -> view.getWidth() > 0 && Color.red(draw(view).getPixel(185, 20)) > 40);
        Bitmap shown = draw(view);
        assertEquals(270, shown.getWidth());
        assertEquals(270, shown.getHeight());
        // These probes sit 4 px on either side of the sharp edge at x 162, so pure red and pure
        // blue there show the hole is not blurred.
        assertNear(Color.RED, shown.getPixel(158, 135));
        assertNear(Color.BLUE, shown.getPixel(166, 135));
        // Centre column, above the hole, where style 0's ring is drawn.
        assertNear(FRAME0, shown.getPixel(135, 50));
        assertTrue(Color.blue(shown.getPixel(185, 20)) > 40);
        AppTestSupport.screenshot(pip, "pip");

        pip.findViewById(R.id.next).performClick();
        // The screen opens only after saving, so the test waits for the started activity.
        await(() -> shadowOf(pip).peekNextStartedActivity() != null);
        Intent share = shadowOf(pip).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(3, share.getIntExtra("type", -1));
        File saved = new File(share.getStringExtra("url"));
        // The file goes into the `SettingsPrefs` folder as a PNG at the view's 270 x 270 size.
        assertEquals(new File(SettingsPrefs.getFilePath()), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(270, png.getWidth());
        assertEquals(270, png.getHeight());
        // The saved pixels must equal the shown pixels exactly at the ring, the two edge probes
        // and the blur probe.
        for (int[] p : new int[][] {{158, 135}, {166, 135}, {135, 50}, {185, 20}}) {
            assertEquals(shown.getPixel(p[0], p[1]), png.getPixel(p[0], p[1]));
        }
    }

    /** The second style puts the photo in a circle with its own ring: the square's corner now shows the blur. */
    @Test
    public void styleListSwitchesFrame() throws Exception {
        Intent intent = new Intent().putExtra("url", new File(camera, "photo.png").getPath());
        PipActivity pip = Robolectric.buildActivity(PipActivity.class, intent).setup().get();
        PipView view = (PipView) pip.findViewById(R.id.pipview);
        RecyclerView styles = (RecyclerView) pip.findViewById(R.id.mRecyclerview);
        await(() -> styles.getChildCount() == 2);
        // In style 0, point (192, 58) lies inside the square hole, on the photo's blue half.
        assertNear(Color.BLUE, draw(view).getPixel(192, 58));

        styles.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Point (192, 58) is about 96 px from (135, 135), outside the 81 px circle, so after the
        // switch it shows the blur with red mixed in.
        await(() -> Color.red(draw(view).getPixel(192, 58)) > 40);
        Bitmap shown = draw(view);
        assertTrue(Color.blue(shown.getPixel(192, 58)) > 40);
        // The circle's top edge is at y 54 (135 - 81), so its ring passes through (135, 50).
        assertNear(FRAME1, shown.getPixel(135, 50));
        assertNear(Color.RED, shown.getPixel(158, 135));
        assertNear(Color.BLUE, shown.getPixel(166, 135));
        // a drag starting outside the drawn circle (radius 81 around 135,135) leaves the photo in place
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 135, 235, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 105, 235, 0));
        assertNear(Color.RED, draw(view).getPixel(158, 135));
    }

    /** On a screen wider than the 400 px frame (view 430 px) frame, hole and photo are enlarged together. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void frameNarrowerThanTheViewIsEnlarged() throws Exception {
        // This test runs with the w480dp-h800dp qualifiers, which give a 430 px view.
        Intent intent = new Intent().putExtra("url", new File(camera, "photo.png").getPath());
        PipView view = (PipView) Robolectric.buildActivity(PipActivity.class, intent).setup().get().findViewById(R.id.pipview);
        await(() -> view.getWidth() > 0);
        Bitmap shown = draw(view);
        assertEquals(430, shown.getHeight());
        assertNear(FRAME0, shown.getPixel(215, 354));
        // The probes are 35 and 51 px right of the centre at 215, on either side of the photo's
        // enlarged red|blue edge.
        assertNear(Color.RED, shown.getPixel(250, 215));
        assertNear(Color.BLUE, shown.getPixel(266, 215));
    }

    /** A chooser with a selection strip (type other than 0): album list, picks, the strip's delete, start. */
    @Test
    public void chooserAlbumListAndSelectionStripStartPuzzle() throws Exception {
        // A second album folder under the storage root, separate from the camera folder.
        File trip = new File(CameraFiles.getRootPath(), "Pictures/Trip");
        // The two photos differ in colour and in their last argument.
        AppTestSupport.photo(trip, "a.png", 60, 40, Color.GREEN, 2000000000000L);
        AppTestSupport.photo(trip, "b.png", 60, 40, Color.YELLOW, 1000000000000L);
        // Type 2 gives the chooser a selection strip, and start leads to the puzzle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePhotoFromGalleryActivity.class).putExtra("type", 2);
        ChoosePhotoFromGalleryActivity chooser = Robolectric.buildActivity(ChoosePhotoFromGalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.choose_photo_gridview);
        // Before an album is chosen, the grid shows only the camera folder's halves photo.
        await(() -> grid.getChildCount() == 1);
        chooser.findViewById(R.id.allphotos).performClick();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.albumfolder).getVisibility());
        ListView albums = (ListView) chooser.findViewById(R.id.album_listview);
        await(() -> albums.getChildCount() >= 2);
        // Scans the visible rows for Trip, checks that its count reads 2, then opens it.
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            if ("Trip".equals(((TextView) row.findViewById(R.id.tv_directory_name)).getText().toString())) {
                assertEquals("2", ((TextView) row.findViewById(R.id.tv_directory_nums)).getText().toString());
                row.performClick();
            }
        }
        await(() -> grid.getChildCount() == 2 && chooser.findViewById(R.id.albumfolder).getVisibility() == View.GONE);
        assertEquals("Trip", ((TextView) chooser.findViewById(R.id.foldername)).getText().toString());

        RecyclerView strip = (RecyclerView) chooser.findViewById(R.id.pic_select_rv);
        grid.getChildAt(0).findViewById(R.id.rlPhoto).performClick();
        grid.getChildAt(1).findViewById(R.id.rlPhoto).performClick();
        settle();
        assertEquals(2, strip.getChildCount());
        // Deleting the strip's first item leaves a.png, so that item held b.png.
        strip.getChildAt(0).findViewById(R.id.item_delete).performClick();
        settle();
        assertEquals(1, strip.getChildCount());
        chooser.findViewById(R.id.start_tv).performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<String> paths = started.getStringArrayListExtra("SelectPhotoEntity");
        assertEquals(1, paths.size());
        assertEquals(new File(trip, "a.png").getPath(), paths.get(0));
        // With the last pick deleted, start opens nothing.
        strip.getChildAt(0).findViewById(R.id.item_delete).performClick(); // the last pick goes: start opens nothing
        settle();
        assertEquals(0, strip.getChildCount());
        chooser.findViewById(R.id.start_tv).performClick();
        assertTrue(shadowOf(chooser).getNextStartedActivity() == null);
    }

    /** A 200 x 150 PNG, left half red, right half blue. */
    static File halves(File dir, String name) throws Exception {
        // Blue everywhere, then red over x 0 to 100, so the left half is red.
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, 100, 150, red);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
