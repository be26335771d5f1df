/*
 * Drives the gallery screens end to end under Robolectric. Real photo files are written into the
 * save folder and a Trip folder, and each screen is built from the intent the previous one
 * started, read through next(). The tests check grid order, album rows, where each kind of tap
 * goes, the viewer's title and deletes, and the edited photos that get saved. setUp clears the
 * static GalleryActivity.needsReload flag, because it is shared by the gallery and the viewer
 * across tests. Helpers find buttons by their text, wait on grid child counts and compare colours
 * channel by channel with a small tolerance.
 */
package draredor.lasque.org.camera;

import static draredor.lasque.org.camera.AppTestSupport.await;
import static draredor.lasque.org.camera.AppTestSupport.photo;
import static draredor.lasque.org.camera.AppTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.modules.components.TuSdkHostActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import draredor.lasque.org.camera.adapter.AlbumPhotoAdapter;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.utils.SettingsPrefs;

/** Gallery, albums, photo grid taps and the viewer, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {
    /**
     * Base time handed to photo(). The tests add offsets to it, and a larger value sorts earlier
     * in the grids and the viewer, as the order assertions show.
     */
    private static final long T = 1_600_000_000_000L;
    /**
     * save is the folder that AppTestSupport.storage() returns, and assertSavedShare expects edits
     * there by default; trip is a second album folder under external storage.
     */
    private File save, trip;

    @Before
    public void setUp() {
        AppTestSupport.registerMedia();
        save = AppTestSupport.storage();
        trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        // needsReload is static, so a delete from an earlier test would otherwise make this test's
        // gallery reload on resume.
        GalleryActivity.needsReload = false;
        // Robolectric reports no cameras unless one is added, so camera 0 is registered for the
        // screens reached through the Camera buttons.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** Main tile 0 opens the gallery: save folder's photos newest first, 3 columns, ad slot, header buttons. */
    @Test
    public void galleryFromMainTile() throws Exception {
        File older = photo(save, "a.jpg", 60, 40, Color.RED, T);
        File newer = photo(save, "b.png", 60, 40, Color.BLUE, T + 5000);
        // This green photo lies outside the save folder, so the main gallery must leave it out and
        // show only two cells.
        photo(trip, "c.jpg", 60, 40, Color.GREEN, T + 9000);
        // setup() runs create, start and resume, so the main tiles are laid out and tile 0 can be
        // clicked.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        Intent intent = next(main, GalleryActivity.class);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gv_photo);
        // Photos load off the main thread, so the test waits for both cells before it reads the
        // adapter; settle() then lets the thumbnails bind.
        await(() -> grid.getChildCount() == 2);
        settle();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // b.png was given the later time, so it heads the list even though its name sorts after
        // a.jpg.
        assertEquals(newer.getPath(), ((AlbumPhotoAdapter) grid.getAdapter()).photos.get(0).path);
        assertEquals(older.getPath(), ((AlbumPhotoAdapter) grid.getAdapter()).photos.get(1).path);
        Bitmap first = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)
                .findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        // (30, 20) is the centre of the 60x40 photo, so blue there shows that cell 0 bound the
        // newer photo's bitmap.
        assertEquals(Color.BLUE, first.getPixel(30, 20));
        assertEquals(1, ((ViewGroup) gallery.findViewById(R.id.ad_container)).getChildCount());
        AppTestSupport.screenshot(gallery, "gallery");

        // click() looks views up by their visible text, so these labels must match the header
        // buttons' text.
        click(gallery, "Albums");
        next(gallery, AlbumActivity.class);
        click(gallery, "Camera");
        next(gallery, TuSdkHostActivity.class);
        click(gallery, "Back");
        assertTrue(gallery.isFinishing());
    }

    /** needsReload set by a delete in the viewer refreshes the grid on return; deleting the last empties it. */
    @Test
    public void gridAfterReload() throws Exception {
        File older = photo(save, "a.jpg", 60, 40, Color.RED, T);
        photo(save, "b.jpg", 60, 40, Color.BLUE, T + 5000);
        // The controller is kept so the same gallery can be paused and resumed around each visit
        // to the viewer.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.gv_photo);
        await(() -> grid.getChildCount() == 2);
        // Two passes: the first delete leaves one photo and the second leaves none; left holds the
        // count expected after each pass.
        for (int left = 1; left >= 0; left--) {
            // Newest first, cell 0 is b in the first pass; after the reload it is a, which the
            // final exists() check confirms was deleted second.
            grid.getChildAt(0).findViewById(R.id.iv_preview).performClick();
            // The gallery is paused before the viewer acts, so the resume below is the point where
            // needsReload is read.
            controller.pause();
            ViewPagerActivity viewer = viewer(next(controller.get(), ViewPagerActivity.class));
            click(viewer, "Delete");
            assertTrue(GalleryActivity.needsReload);
            controller.resume();
            // The lambda needs an effectively final copy of the loop counter.
            final int n = left;
            // Both the adapter count and the laid-out children are awaited, so an emptied list
            // shows as zero cells and not just a stale layout.
            await(() -> grid.getAdapter().getItemCount() == n && grid.getChildCount() == n);
            // The flag is cleared once the reload has run, so a later resume does not reload
            // again.
            assertFalse(GalleryActivity.needsReload);
        }
        assertFalse(older.exists());
    }

    /** Albums: one row per folder with name, count and cover; a tap opens that folder's grid titled with its name. */
    @Test
    public void albumsOpenFolderGrid() throws Exception {
        photo(save, "a.jpg", 60, 40, Color.RED, T);
        photo(trip, "b.jpg", 60, 40, Color.BLUE, T + 1000);
        // c.jpg is the newest in Trip, so it is both the album's cover and the first photo of the
        // folder grid.
        File cover = photo(trip, "c.jpg", 60, 40, Color.GREEN, T + 2000);
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().visible().get();
        ListView list = (ListView) albums.findViewById(R.id.album_listview);
        // One row per folder: save and Trip.
        await(() -> list.getChildCount() == 2);
        settle();
        // The test does not fix the row order, so the Trip row is found by its name.
        int row = ((TextView) list.getChildAt(0).findViewById(R.id.tv_directory_name)).getText().equals("Trip") ? 0 : 1;
        View trip = list.getChildAt(row);
        assertEquals("2", ((TextView) trip.findViewById(R.id.tv_directory_nums)).getText().toString());
        // assertNear allows a few units per channel, because JPEG encoding can shift the colour
        // slightly.
        assertNear(Color.GREEN, ((BitmapDrawable) ((ImageView) trip
                .findViewById(R.id.iv_directory_pic)).getDrawable()).getBitmap().getPixel(10, 10));
        assertEquals(albums.getString(R.string.folder), ((TextView) albums.findViewById(R.id.title)).getText());
        AppTestSupport.screenshot(albums, "albums");

        // performItemClick passes row as both the position and the id.
        list.performItemClick(trip, row, row);
        Intent intent = next(albums, ShowFolderPhotoActivity.class);
        // The album tap hands its cover path on as topImagePath.
        assertEquals(cover.getPath(), intent.getStringExtra("topImagePath"));
        ShowFolderPhotoActivity folder = Robolectric.buildActivity(ShowFolderPhotoActivity.class, intent).setup().visible().get();
        RecyclerView grid = (RecyclerView) folder.findViewById(R.id.showfolderrecyclerview);
        await(() -> grid.getChildCount() == 2);
        assertEquals("Trip", ((TextView) folder.findViewById(R.id.title)).getText());
        assertEquals(cover.getPath(), ((AlbumPhotoAdapter) grid.getAdapter()).photos.get(0).path);
    }

    /** Grid taps: a .gif previews (clear closes, continue shares type 1); a photo is edited, saved, shared type 3; preview opens the viewer. */
    @Test
    public void photoGridTaps() throws Exception {
        // The GIF is written from fixed bytes instead of through photo(), so its time is not set
        // and it is kept out of the loaders' list.
        File gif = new File(trip, "anim.gif");
        photo(trip, "b.jpg", 60, 40, Color.BLUE, T);
        photo(trip, "c.jpg", 60, 40, Color.GREEN, T + 1000);
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(Base64.decode("R0lGODlhAQABAIAAAP8AAAAAACH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==", 0));
        }
        ShowFolderPhotoActivity folder = openFolder();
        RecyclerView grid = (RecyclerView) folder.findViewById(R.id.showfolderrecyclerview);
        AlbumPhotoAdapter adapter = (AlbumPhotoAdapter) grid.getAdapter();
        // Before the GIF is added by hand, only the two JPEGs are in the grid.
        await(() -> grid.getChildCount() == 2);
        // The loaders ask for jpeg and png only, so the GIF joins the grid's list as the screens fill it.
        SelectPhotoEntity gifEntity = new SelectPhotoEntity();
        gifEntity.path = gif.getPath();
        adapter.photos.add(gifEntity);
        // notifyDataSetChanged makes the grid lay out a third cell, at index 2.
        adapter.notifyDataSetChanged();
        await(() -> grid.getChildCount() == 3);

        // Tapping the GIF cell opens the GIF preview, with the file given as the intent's data
        // URI.
        grid.getChildAt(2).performClick();
        Intent intent = next(folder, GifPreviewActivity.class);
        assertEquals(gif.getPath(), intent.getData().getPath());
        GifPreviewActivity preview = Robolectric.buildActivity(GifPreviewActivity.class, intent).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.gifimageview)).getDrawable());
        // Continue shares with type 1 and passes the GIF path as url.
        preview.findViewById(R.id.continue_prompt).performClick();
        Intent share = next(preview, ShareActivity.class);
        assertEquals(gif.getPath(), share.getStringExtra("url"));
        assertEquals(1, share.getIntExtra("type", -1));
        preview.findViewById(R.id.clear_cancel).performClick();
        assertTrue(preview.isFinishing());

        // Cell 0 is c.jpg, the newest and green, so a plain tap edits it, saves it to the default
        // folder with the mark, and shares it as type 3.
        grid.getChildAt(0).performClick();
        assertSavedShare(next(folder, ShareActivity.class), save, Color.GREEN, true);

        // The preview icon opens the viewer instead. The viewer counts only the two JPEGs, so cell
        // 1 gives the title 2/2 on page 1: the title is one-based while pager pages start at 0.
        grid.getChildAt(1).findViewById(R.id.iv_preview).performClick();
        ViewPagerActivity viewer = viewer(next(folder, ViewPagerActivity.class));
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.title)).getText());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** The edited photo is saved into the save folder set in the settings; when it can't be written, no share screen opens. */
    @Test
    public void saveOfEditedPhoto() throws Exception {
        photo(trip, "b.jpg", 60, 40, Color.BLUE, T);
        File chosen = new File(Environment.getExternalStorageDirectory(), "Chosen");
        chosen.mkdirs();
        // setFilePath moves the target that edited photos are written into.
        SettingsPrefs.setFilePath(chosen.getPath());
        ShowFolderPhotoActivity folder = openFolder();
        RecyclerView grid = (RecyclerView) folder.findViewById(R.id.showfolderrecyclerview);
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        assertSavedShare(next(folder, ShareActivity.class), chosen, Color.BLUE, true);
        // With the watermark off, the sampled corner keeps the photo's own blue.
        SettingsPrefs.setWatermark(false);
        grid.getChildAt(0).performClick();
        assertSavedShare(next(folder, ShareActivity.class), chosen, Color.BLUE, false);

        // The path now names a folder that does not exist, so the save cannot be written and no
        // share intent is started.
        SettingsPrefs.setFilePath(new File(chosen, "gone").getPath());
        grid.getChildAt(0).performClick();
        settle();
        assertNull(shadowOf(folder).getNextStartedActivity());
    }

    /** Viewer: "n/total" title; share hands the photo to the system; filter edits, saves, shares; camera; delete. */
    @Test
    public void viewerJob() throws Exception {
        File a = photo(trip, "a.jpg", 60, 40, Color.RED, T);
        File b = photo(trip, "b.jpg", 60, 40, Color.BLUE, T + 1000);
        photo(trip, "c.jpg", 60, 40, Color.GREEN, T + 2000);
        // Newest first, the list reads c, b, a, so position 1 is b, the blue photo.
        ViewPagerActivity viewer = viewerOn(1);
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.title)).getText());
        // The rendered viewer must be near blue at this pixel, which shows b's page is the one
        // drawn.
        assertNear(Color.BLUE, AppTestSupport.screenshot(viewer, "viewer").getPixel(160, 235));

        click(viewer, "Share");
        // Share goes out as an implicit ACTION_SEND with the file URI, so the intent is read
        // directly; next() would fail on its missing component.
        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Filter runs the same edit, save and share as a plain grid tap, into the default save
        // folder.
        click(viewer, "Filter");
        assertSavedShare(next(viewer, ShareActivity.class), save, Color.BLUE, true);
        click(viewer, "Camera");
        next(viewer, TuSdkHostActivity.class);

        // After b goes, the list is c, a and the viewer stays at position 1, which is now a, so
        // the title reads 2/2 and the pager holds 2 pages.
        click(viewer, "Delete");
        assertFalse(b.exists());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.title)).getText());
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The page shown is a, so this delete removes a.
        click(viewer, "Delete");
        assertFalse(a.exists());
    }

    /** A position past the end (a grid that missed a delete) shows the last photo; after a delete the viewer shows the next
     * photo (the first when the last went) with its title; the last delete closes it. */
    @Test
    public void viewerPositionAndTitleAfterDelete() throws Exception {
        // The times run against the names, so newest first the list is a, b, c and position 2 is
        // c.
        File[] files = {photo(trip, "a.jpg", 60, 40, Color.RED, T + 2000),
                photo(trip, "b.jpg", 60, 40, Color.BLUE, T + 1000), photo(trip, "c.jpg", 60, 40, Color.GREEN, T)};
        // The intent is taken while three photos exist, and then c is deleted. The viewer is asked
        // for position 2 in a list of two, shows the last photo and titles it 2/2.
        Intent stale = viewerIntent(2);
        files[2].delete();
        assertEquals("2/2", ((TextView) viewer(stale).findViewById(R.id.title)).getText());
        // c is restored with its old time, so it sits at position 2 again.
        photo(trip, "c.jpg", 60, 40, Color.GREEN, T);
        ViewPagerActivity viewer = viewerOn(2);
        String[] titles = {"1/2", "1/1"};
        // The first delete removes c, the last photo, and the viewer wraps to a at page 0 (1/2).
        // The second removes a, leaving b at page 0 (1/1).
        for (int i = 0; i < 2; i++) {
            click(viewer, "Delete");
            assertEquals(titles[i], ((TextView) viewer.findViewById(R.id.title)).getText());
            assertEquals(0, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
        }
        assertArrayEquals(new boolean[]{false, true, false}, new boolean[]{files[0].exists(), files[1].exists(), files[2].exists()});
        assertFalse(viewer.isFinishing());
        // b is the only photo left, so deleting it empties the list and the viewer finishes.
        click(viewer, "Delete");
        assertFalse(files[1].exists());
        assertTrue(viewer.isFinishing());
    }

    /** A viewer opened without extras closes; one with no photo to show ignores share and filter. */
    @Test
    public void viewerWithoutPhotos() {
        // With no position extra at all, the viewer finishes at once.
        assertTrue(Robolectric.buildActivity(ViewPagerActivity.class, new Intent()).setup().get().isFinishing());
        // A position with no other extras leaves the viewer with nothing to show, so Share and
        // Filter must start nothing.
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, new Intent().putExtra("position", 0)).setup().get();
        settle();
        click(viewer, "Share");
        click(viewer, "Filter");
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    /**
     * Builds the Trip folder screen directly, as an album tap would. topImagePath takes the first
     * file listFiles() returns, whose order the platform does not fix.
     */
    private ShowFolderPhotoActivity openFolder() {
        Intent intent = new Intent().putExtra("folderName", "Trip").putExtra("albumFolder", trip.getPath());
        intent.putExtra("topImagePath", trip.listFiles()[0].getPath());
        return Robolectric.buildActivity(ShowFolderPhotoActivity.class, intent).setup().get();
    }

    private ViewPagerActivity viewerOn(int position) {
        return viewer(viewerIntent(position));
    }

    /**
     * Opens a fresh folder screen, waits for exactly three cells, taps the preview icon at
     * position and returns the viewer intent this starts.
     */
    private Intent viewerIntent(int position) {
        RecyclerView grid = (RecyclerView) openFolder().findViewById(R.id.showfolderrecyclerview);
        await(() -> grid.getChildCount() == 3);
        grid.getChildAt(position).findViewById(R.id.iv_preview).performClick();
        // The grid's context is the folder activity, whose started intents next() reads.
        return next((Activity) grid.getContext(), ViewPagerActivity.class);
    }

    /**
     * Builds and shows the viewer, then waits for its pager to get an adapter, which happens once
     * the photo list has loaded.
     */
    private static ViewPagerActivity viewer(Intent intent) {
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().visible().get();
        await(() -> ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter() != null);
        settle();
        return viewer;
    }

    /** The watermark, white words on black, goes 15px in and 10px up from the bottom left: over (16, 7) on these 60x40 photos. */
    private static void assertSavedShare(Intent share, File folder, int color, boolean marked) {
        // Type 3 is the share of an edited photo, and url is the path of the saved file.
        assertEquals(3, share.getIntExtra("type", -1));
        File saved = new File(share.getStringExtra("url"));
        // The saved file must sit directly in the expected folder.
        assertEquals(folder, saved.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // A width of 60 shows the edit keeps the source size.
        assertEquals(60, bitmap.getWidth());
        // (5, 35) lies away from the mark, so it must keep the photo's colour.
        assertNear(color, bitmap.getPixel(5, 35));
        int mark = bitmap.getPixel(16, 7);
        // A channel sum under 60 counts as the mark's black. Pure blue or green sums to 255, so an
        // unmarked pixel fails the test and marked == false holds.
        assertEquals("watermark", marked, Color.red(mark) + Color.green(mark) + Color.blue(mark) < 60);
    }

    /**
     * Checks the four 8-bit channels at shifts 0, 8, 16 and 24 (blue, green, red, alpha) and fails
     * if any differs by 8 or more; the message is the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 8);
        }
    }

    /**
     * Runs pending work, then pops the next started intent and checks that it targets screen. No
     * intent, or one without a component, makes this throw.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match in view-tree order is clicked; if nothing matches, get(0) throws.
        found.get(0).performClick();
        // Lets the click's posted work finish before the caller checks the result.
        settle();
    }
}
