/*
 * Tests the gallery loaders against photos made on disk in two folders, the save folder and
 * Pictures/Trip, each with a chosen size, colour and time. Recent photos are read only from the
 * save folder, and albums group the photos by folder, with each album's photos loaded from the
 * album itself. Albums and recent photos come back through callbacks that arrive later, so each
 * test waits on an AtomicReference with await. The empty-library test instead calls settle and
 * then checks which callbacks never fired.
 */
package draredor.lasque.org.camera.utils;

import static draredor.lasque.org.camera.AppTestSupport.await;
import static draredor.lasque.org.camera.AppTestSupport.photo;
import static draredor.lasque.org.camera.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import draredor.lasque.org.camera.AppTestSupport;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;

/** The rules the gallery jobs rest on, through MediaStoreLoader and the host's media provider. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreLoaderTest {
    /**
     * Base time in milliseconds; offsets such as T + 5000 fix the newest-first order, and the
     * photo's time comes back as dateModified.
     */
    private static final long T = 1_600_000_000_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private File save, trip;

    @Before
    public void setUp() {
        AppTestSupport.registerMedia();
        save = AppTestSupport.storage();
        // trip lies apart from save, so it forms a second album and must stay out of recent
        // photos.
        trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
    }

    /** Recent photos: only the save folder's jpeg/png, newest first, with their columns; a file gone from disk is left out. */
    @Test
    public void recentPhotosAreTheSaveFoldersNewestFirst() throws Exception {
        File older = photo(save, "a.jpg", 60, 40, Color.RED, T);
        File newer = photo(save, "b.png", 30, 20, Color.BLUE, T + 5000);
        // This file is made as the newest in save and then deleted, so its absence shows that
        // files missing from disk are dropped.
        photo(save, "gone.jpg", 60, 40, Color.RED, T + 9000).delete();
        // Newer than anything in save, but in trip, so it shows that recent photos come only from
        // the save folder.
        photo(trip, "c.jpg", 60, 40, Color.GREEN, T + 9000);
        ArrayList<SelectPhotoEntity> photos = recent();
        assertEquals(2, photos.size());
        assertEquals(newer.getPath(), photos.get(0).path);
        assertEquals(older.getPath(), photos.get(1).path);
        SelectPhotoEntity first = photos.get(0);
        // title is the file name without its extension, and width and height come back as strings.
        assertEquals("b", first.title);
        assertEquals("image/png", first.mimeType);
        assertEquals("30", first.width);
        assertEquals("20", first.height);
        assertEquals(T + 5000, first.dateModified);
    }

    /** Albums group the photos by folder with count and newest cover; an album's photos are its folder's, newest first. */
    @Test
    public void albumsGroupByFolderWithCountAndNewestCover() throws Exception {
        photo(save, "a.jpg", 60, 40, Color.RED, T);
        File b = photo(trip, "b.jpg", 60, 40, Color.BLUE, T + 1000);
        File c = photo(trip, "c.jpg", 60, 40, Color.GREEN, T + 3000);
        // d's time falls between b's and c's, so the expected order c, d, b differs from the order
        // of the file names.
        File d = photo(trip, "d.png", 60, 40, Color.GREEN, T + 2000);
        AtomicReference<ArrayList<AlbumBean>> albums = new AtomicReference<>();
        MediaStoreLoader.loadAlbums(context, albums::set);
        await(() -> albums.get() != null);
        assertEquals(2, albums.get().size());
        // The order of the albums is not asserted, so the Trip album is picked by its name.
        AlbumBean album = albums.get().get(albums.get().get(0).folderName.equals("Trip") ? 0 : 1);
        assertEquals("Trip", album.folderName);
        assertEquals(trip, album.folder);
        assertEquals(3, album.imageCount);
        assertEquals(c.getPath(), album.topImagePath);
        // indexOf(album) ^ 1 turns 0 into 1 and 1 into 0, picking the other of the two albums: the
        // save folder with its one photo.
        AlbumBean camera = albums.get().get(albums.get().indexOf(album) ^ 1);
        assertEquals(1, camera.imageCount);

        AtomicReference<ArrayList<SelectPhotoEntity>> photos = new AtomicReference<>();
        MediaStoreLoader.loadAlbumPhotos(context, album, photos::set);
        await(() -> photos.get() != null);
        assertEquals(3, photos.get().size());
        assertEquals(c.getPath(), photos.get().get(0).path);
        assertEquals(d.getPath(), photos.get().get(1).path);
        assertEquals(b.getPath(), photos.get().get(2).path);
    }

    /** An empty library: albums and album photos call back nothing; recent photos call back an empty list. */
    @Test
    public void emptyLibraryCallsBackAsTheCodeSays() {
        AtomicReference<Object> albums = new AtomicReference<>(), photos = new AtomicReference<>();
        MediaStoreLoader.loadAlbums(context, albums::set);
        // A hand-built album pointing at trip, which holds no photos in this test.
        AlbumBean album = new AlbumBean();
        album.folderName = "Trip";
        album.folder = trip;
        MediaStoreLoader.loadAlbumPhotos(context, album, photos::set);
        ArrayList<SelectPhotoEntity> recent = recent();
        settle();
        // Albums and album photos stay null because their callbacks never fire on an empty
        // library, while recent() returned a list.
        assertNull(albums.get());
        assertNull(photos.get());
        assertEquals(0, recent.size());
    }

    /**
     * Starts loadRecentPhotos and blocks in await until the callback has stored a list, then
     * returns that list.
     */
    private ArrayList<SelectPhotoEntity> recent() {
        AtomicReference<ArrayList<SelectPhotoEntity>> got = new AtomicReference<>();
        MediaStoreLoader.loadRecentPhotos(context, got::set);
        await(() -> got.get() != null);
        return got.get();
    }
}
