/*
 * Drives the GIF maker under Robolectric, from the chooser grid through the album panel and the
 * detail preview to the GIF screen, then reads back the written GIF. The chooser's adapter lists
 * `photos` and `selected` are read directly, and the strip's child tags are compared against them.
 * The steps depend on their order: picks made early decide the selection order that the GIF frames
 * later follow. One truncated pick checks that a file which no longer decodes is dropped from the
 * frame list. A second test taps a GIF entry twice to check that the second tap unpicks it.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import draredor.lasque.org.camera.adapter.GifSelectAdapter;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;

/** The GIF maker, from its screen through picks, an album, the image detail and next to the GIF screen. */
@RunWith(RobolectricTestRunner.class)
public class GifMakerJobTest {

    /**
     * Asks the adapter for a freshly built cell (no recycled view), so a click reaches the
     * adapter's own listeners even for a position the grid has not laid out.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void picksUpToNineFromAlbumsAndMakesAGifKeepingTheSources() throws Exception {
        AppTestSupport.registerMedia();
        // Settings for the GIF made at the end; the checks there read 64, 48 and 16 back from the
        // file.
        GifCameraJobTest.gifSettings(64, 48, 100, 16, 100);
        File save = AppTestSupport.storage();
        // Ten photos in the save folder, one more than the nine-pick limit, each with its own red
        // channel (0 to 180) and a rising last argument.
        for (int i = 0; i < 10; i++) {
            AppTestSupport.photo(save, "p" + i + ".jpg", 64, 48, Color.rgb(20 * i, 100, 200), 1000000L * (i + 1));
        }
        // Two folders above the save folder, under Pictures/Trip, so the file forms its own album
        // named Trip.
        File trip = new File(save.getParentFile().getParentFile(), "Pictures/Trip/rainbow.jpg");
        trip.getParentFile().mkdirs();
        int[] colors = new int[64 * 48];
        // For pixel i, x = i % 64 and y = i / 64; i = 65 gives rgb(4, 5, 251). The many distinct
        // colours make the later cut to sixteen colours visible.
        for (int i = 0; i < colors.length; i++) colors[i] = Color.rgb(i % 64 * 4, i / 64 * 5, 255 - i % 64 * 4);
        Bitmap rainbow = Bitmap.createBitmap(colors, 64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(trip)) {
            rainbow.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // Robolectric's native graphics can hang when its first decode runs on a pool thread
        // (the grid's thumbnails), so one decode runs on the main thread first.
        assertEquals(64, BitmapFactory.decodeFile(trip.getPath()).getWidth());
        ChoosePhotoToGifActivity chooser = Robolectric.buildActivity(ChoosePhotoToGifActivity.class).setup().get();
        AppTestSupport.settle();
        GridView grid = (GridView) chooser.findViewById(R.id.choose_photo_gridview);
        GifSelectAdapter picks = (GifSelectAdapter) grid.getAdapter();
        RecyclerView strip = (RecyclerView) chooser.findViewById(R.id.previewphoto_recyclerview);
        // The first listing holds only the ten save-folder photos, not the Trip file.
        assertEquals(10, grid.getCount());
        assertTrue("the grid shows its cells", grid.getChildCount() > 3);

        // The tenth tap is refused because nine photos are already picked.
        for (int i = 0; i < 10; i++) {
            cell(grid, i).findViewById(R.id.rlPhoto).performClick();
        }
        assertEquals("at most nine picks", 9, picks.selected.size());
        // Tapping cell 0 unpicks it (eight left) and tapping cell 9 picks that photo (nine again).
        cell(grid, 0).findViewById(R.id.rlPhoto).performClick();
        cell(grid, 9).findViewById(R.id.rlPhoto).performClick();
        assertEquals(9, picks.selected.size());
        // New picks go to the head of `selected`, so photo 9 now comes first.
        assertEquals(picks.photos.get(9).path, picks.selected.getFirst().path);
        cell(grid, 9).findViewById(R.id.rlPhoto).performClick(); // deselect
        AppTestSupport.settle();
        // After the deselect, the strip has eight items in the same order as `selected`; its first
        // child's tag is the head pick.
        assertEquals(8, strip.getAdapter().getItemCount());
        assertEquals(picks.selected.getFirst(), strip.getChildAt(0).getTag());

        chooser.findViewById(R.id.allphotos).performClick();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.albumfolder).getVisibility());
        ListView albums = (ListView) chooser.findViewById(R.id.album_listview);
        // Walks the album rows until it reaches Trip; the album must exist for the loop to stop.
        int tripRow = 0;
        while (!((AlbumBean) albums.getAdapter().getItem(tripRow)).folderName.equals("Trip")) tripRow++;
        albums.performItemClick(null, tripRow, tripRow);
        AppTestSupport.settle();
        assertEquals("Trip", ((TextView) chooser.findViewById(R.id.foldername)).getText().toString());
        assertEquals(View.GONE, chooser.findViewById(R.id.albumfolder).getVisibility());
        // Choosing the album replaces the grid contents with the Trip folder's single photo.
        assertEquals(1, grid.getCount());
        View tripCell = cell(grid, 0);
        tripCell.findViewById(R.id.rlPhoto).performClick();
        AppTestSupport.settle();
        assertEquals(9, strip.getAdapter().getItemCount());
        // The Trip photo, picked last, heads the strip.
        assertEquals(trip.getPath(), ((SelectPhotoEntity) strip.getChildAt(0).getTag()).path);

        // The preview icon opens the detail screen and passes the path in the "images" extra.
        tripCell.findViewById(R.id.iv_preview).performClick();
        Intent detailIntent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(trip.getPath(), detailIntent.getStringExtra("images"));
        PreviewImageDetailActivity detail = Robolectric.buildActivity(PreviewImageDetailActivity.class, detailIntent).setup().get();
        AppTestSupport.settle();
        Bitmap first = AppTestSupport.screenshot(detail, "gif-maker-detail");
        // A second of animation passes between the two screenshots; a changed pixel near the right
        // edge shows the image has grown out of its cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap grown = AppTestSupport.screenshot(detail, "gif-maker-detail");
        int middle = grown.getHeight() / 2, right = grown.getWidth() - 10;
        assertTrue("grows from the cell", first.getPixel(right, middle) != grown.getPixel(right, middle));
        detail.onBackPressed();
        // Back does not close the screen at once: it first shrinks the image, and the screen
        // finishes only after another second has passed.
        assertFalse(detail.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("closes once shrunk", detail.isFinishing());

        // Opening a FileOutputStream truncates the oldest remaining pick to zero bytes, so it can
        // no longer be read.
        new FileOutputStream(picks.selected.getLast().path).close(); // a pick that no longer reads
        chooser.findViewById(R.id.next).performClick();
        Intent gifIntent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), gifIntent.getComponent().getClassName());
        assertEquals(1, gifIntent.getIntExtra("type", -1));
        ArrayList<String> frames = gifIntent.getStringArrayListExtra("bitmaps");
        // Nine picks minus the unreadable one leave eight frames, and the Trip photo is still
        // first.
        assertEquals(8, frames.size());
        assertEquals(trip.getPath(), frames.get(0));

        GifActivity gifScreen = Robolectric.buildActivity(GifActivity.class, gifIntent).setup().get();
        AppTestSupport.await(() -> gifScreen.findViewById(R.id.gifimageview).getVisibility() == View.VISIBLE);
        for (String frame : frames) {
            assertTrue("sources are kept", new File(frame).exists());
        }
        // Frame 1 lies in the save folder, where exactly one .gif is expected.
        File[] made = new File(frames.get(1)).getParentFile().listFiles((d, n) -> n.endsWith(".gif"));
        assertEquals(1, made.length);
        int[] info = GifCameraJobTest.readGif(made[0]);
        assertEquals(64, info[0]);
        assertEquals(48, info[1]);
        // Index 2 matches the eight frames that were passed.
        assertEquals(8, info[2]);
        assertEquals(10, info[3]);
        assertEquals("the rainbow is cut to sixteen colours", 16, info[5]);
        gifScreen.findViewById(R.id.clear_cancel).performClick();
        assertTrue(gifScreen.isFinishing());
        // Cancelling deletes the new GIF but leaves the source photos in place.
        assertFalse("a GIF not kept is discarded", made[0].exists());

        // A second GIF screen on the same intent writes a fresh file, so the folder is listed
        // again before the path is compared.
        GifActivity shared = Robolectric.buildActivity(GifActivity.class, gifIntent).setup().get();
        AppTestSupport.await(() -> shared.findViewById(R.id.gifimageview).getVisibility() == View.VISIBLE);
        made = made[0].getParentFile().listFiles((d, n) -> n.endsWith(".gif"));
        shared.findViewById(R.id.continue_prompt).performClick();
        Intent share = shadowOf(shared).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(made[0].getPath(), share.getStringExtra("url"));
        assertEquals(1, share.getIntExtra("type", -1));
        shared.findViewById(R.id.clear_cancel).performClick();
        // Once the GIF has been passed to the share screen, cancel keeps the file.
        assertTrue("a shared GIF is kept", made[0].exists());
    }

    /** A second tap on a picked GIF file takes it out again. */
    @Test
    public void secondTapOnAGifUnpicksIt() throws Exception {
        AppTestSupport.registerMedia();
        // Writes the decoded bytes into a.gif in the save folder (flag 0 is Base64.DEFAULT).
        File gif = new File(AppTestSupport.storage(), "a.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(android.util.Base64.decode("R0lGODlhAQABAIAAAP8AAAAAACH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==", 0));
        }
        ChoosePhotoToGifActivity chooser = Robolectric.buildActivity(ChoosePhotoToGifActivity.class).setup().get();
        AppTestSupport.settle();
        GridView grid = (GridView) chooser.findViewById(R.id.choose_photo_gridview);
        GifSelectAdapter picks = (GifSelectAdapter) grid.getAdapter();
        // The loaders ask for jpeg and png only, so the GIF joins the grid's list as the screens fill it.
        SelectPhotoEntity entity = new SelectPhotoEntity();
        entity.path = gif.getPath();
        // Nothing else is in the folder, so the added entry sits at position 0.
        picks.photos.add(entity);
        View photo = cell(grid, 0).findViewById(R.id.rlPhoto);
        photo.performClick();
        assertEquals(1, picks.selected.size());
        // The same cell tapped again empties the selection.
        photo.performClick();
        assertEquals(0, picks.selected.size());
    }
}
