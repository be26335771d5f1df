/*
 * Robolectric tests of the crop screen. Shared helpers write a red and blue test photo, wait for
 * the crop view to show it, drag on it in photo pixels and tap the crop action until the share
 * screen is started. The full job runs from the main screen's fourth tile through the storage
 * permission and the photo chooser; the other two tests start CropMainActivity directly with a
 * SelectPhotoEntity and check the saved picture's size and colours against the window they set.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import draredor.lasque.org.camera.crop.CropFragment;
import draredor.lasque.org.camera.crop.CropMainActivity;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.utils.SettingsPrefs;

/**
 * The helpers are static and package-visible, and each test writes its own photo after storage()
 * has emptied the folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CropJobTest {

    /** Builds the crop screen on a photo and returns its crop view once the photo is in. */
    static CropImageView cropView(CropMainActivity activity) {
        // The crop view's first child is the ImageView with the photo; the wait ends once it has a
        // drawable, since the photo can arrive after setup returns.
        CropImageView view = (CropImageView) activity.findViewById(R.id.cropImageView);
        AppTestSupport.await(() -> view.getChildAt(0) != null
                && ((ImageView) view.getChildAt(0)).getDrawable() != null);
        return view;
    }

    /** Taps the crop action and returns the share screen's intent once the crop is saved. */
    static Intent crop(CropMainActivity activity) {
        // iv_home is the crop action; the saved file comes from background work, so the wait polls
        // for the next started activity.
        activity.findViewById(R.id.iv_home).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        AppTestSupport.await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Writes a 300 x 200 red photo, blue in its bottom right quarter, to storage. */
    static File redBlue() throws Exception {
        File photo = new File(AppTestSupport.storage(), "a.png");
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(image).drawRect(150, 100, 300, 200, blue);
        // PNG keeps the exact colours, so the tests can compare pixels with Color.RED and
        // Color.BLUE exactly.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** Drags a finger on the crop view from a point of the shown photo to another (photo pixels). */
    static void drag(CropImageView view, float... points) {
        ImageView image = (ImageView) view.getChildAt(0);
        // mapPoints turns photo coordinates into the image view's coordinates in place; adding the
        // image view's left and top then gives coordinates in the crop view.
        image.getImageMatrix().mapPoints(points);
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN uses the first point and MOVE and UP the second, so each drag is a single jump
            // from start to end.
            int at = i == 0 ? 0 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i],
                    points[at] + image.getLeft(), points[at + 1] + image.getTop(), 0));
        }
        AppTestSupport.settle();
    }

    /** Tile 3 asks for storage, then the chooser, a picked photo, the crop window cut and saved, the share screen. */
    @Test
    public void cropJob() throws Exception {
        AppTestSupport.registerMedia();
        redBlue();

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Child 3 of the main list is the fourth tile, the crop tile.
        View cropTile = ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(3);
        cropTile.performClick();
        ShadowActivity shadowMain = shadowOf(main);
        ShadowActivity.PermissionsRequest asked = shadowMain.getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertNull(shadowMain.getNextStartedActivity().getComponent()); // the permission prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // After the grant, the result callback starts the chooser; a second tap on the tile then
        // goes straight to the chooser with no prompt.
        main.onRequestPermissionsResult(0, asked.requestedPermissions, new int[] {0, 0});
        Intent chooserIntent = shadowMain.getNextStartedActivity();
        assertEquals(ChoosePhotoToCropActivity.class.getName(), chooserIntent.getComponent().getClassName());
        cropTile.performClick();
        assertEquals(ChoosePhotoToCropActivity.class.getName(),
                shadowMain.getNextStartedActivity().getComponent().getClassName());

        ChoosePhotoToCropActivity chooser = Robolectric.buildActivity(ChoosePhotoToCropActivity.class, chooserIntent)
                .setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.choose_photo_gridview);
        // One photo is on storage, so the grid fills to one cell; OK stays hidden until that photo
        // is picked.
        AppTestSupport.await(() -> grid.getChildCount() == 1);
        View ok = chooser.findViewById(R.id.ok);
        assertEquals(View.GONE, ok.getVisibility());
        grid.getChildAt(0).findViewById(R.id.rlPhoto).performClick();
        assertEquals(View.VISIBLE, ok.getVisibility());
        AppTestSupport.screenshot(chooser, "crop-chooser");
        ok.performClick();
        Intent cropIntent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CropMainActivity.class.getName(), cropIntent.getComponent().getClassName());

        CropMainActivity cropScreen = Robolectric.buildActivity(CropMainActivity.class, cropIntent).setup().get();
        CropImageView cropView = cropView(cropScreen);
        // A square over the 300 x 200 photo is 200 on a side and centred, so x runs from 50 to
        // 250.
        cropScreen.findViewById(R.id.crop_square).performClick(); // the square (50, 0, 250, 200)
        // Dragging from the centre 30 to the left moves the whole window: 50 - 30 = 20.
        drag(cropView, 150, 100, 120, 100); // moved to (20, 0, 220, 200)
        // The corner moves by (50, 60) but the square is kept, giving 140 on each side: 220 - 80
        // and 200 - 60.
        drag(cropView, 20, 0, 70, 60); // its top left corner, the square kept: (80, 60, 220, 200)
        AppTestSupport.screenshot(cropScreen, "crop-screen");
        cropScreen.findViewById(R.id.crop_rotate).performClick(); // turned with the photo
        Intent share = crop(cropScreen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The crop sends type 2 and the saved file's path as 'url', where the camera preview sends
        // type 3.
        assertEquals(2, share.getIntExtra("type", -1));
        File saved = new File(share.getStringExtra("url"));
        assertEquals(new File(SettingsPrefs.getFilePath()), saved.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // In the 140 x 140 crop, blue fills x 70..139 and y 40..139; the asserted pixels fit a
        // clockwise quarter turn, where (x, y) goes to (139 - y, x), putting blue at x 0..99 and y
        // 70..139.
        assertEquals(140, out.getWidth());
        assertEquals(140, out.getHeight());
        assertEquals(Color.RED, out.getPixel(10, 10));
        assertEquals(Color.RED, out.getPixel(130, 130));
        assertEquals(Color.BLUE, out.getPixel(10, 130)); // the blue bottom right, turned to the bottom left
    }

    /** A drag that would take the window past the photo's edge stops at the edge. */
    @Test
    public void dragStopsAtTheEdge() throws Exception {
        SelectPhotoEntity entity = new SelectPhotoEntity();
        entity.path = redBlue().getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropMainActivity.class)
                .putExtra("SelectPhotoEntity", entity);
        CropMainActivity activity = Robolectric.buildActivity(CropMainActivity.class, intent).setup().get();
        CropImageView view = cropView(activity);
        activity.findViewById(R.id.crop_square).performClick(); // the square (50, 0, 250, 200)
        // The jump of (400, 300) would carry the window past the right edge, so it stops at x
        // 100..300; y stays 0..200 because the square already fills the height.
        drag(view, 150, 100, 550, 400); // past the right and bottom edges: (100, 0, 300, 200)
        Bitmap out = BitmapFactory.decodeFile(crop(activity).getStringExtra("url"));
        assertEquals(200, out.getWidth());
        assertEquals(200, out.getHeight());
        // Output x 40 is photo x 140, still red, and x 60 is photo x 160; at y 150, in the bottom
        // half, that is blue.
        assertEquals(Color.RED, out.getPixel(40, 150));
        assertEquals(Color.BLUE, out.getPixel(60, 150));
    }

    /** The output is the crop window: the whole photo at first, the preset window, the window turned with the photo. */
    @Test
    public void cropOutputSizeFollowsTheWindow() throws Exception {
        SelectPhotoEntity entity = new SelectPhotoEntity();
        // A 600 x 1300 green picture, written as PNG because of its name.
        entity.path = AppTestSupport.photo(AppTestSupport.storage(), "b.png", 600, 1300, Color.GREEN, 0)
                .getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropMainActivity.class)
                .putExtra("SelectPhotoEntity", entity);
        CropMainActivity activity = Robolectric.buildActivity(CropMainActivity.class, intent).setup().get();
        cropView(activity);
        // The fragment's methods are called directly instead of its buttons, so each round sets
        // the window one way before the crop action.
        CropFragment fragment = (CropFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        int[][] sizes = new int[3][];
        // Each round crops the same photo: untouched, then after setDefaultCropRect, then after a
        // 90 degree turn, keeping each output's width and height.
        for (int i = 0; i < 3; i++) {
            if (i == 1) {
                fragment.setDefaultCropRect();
            } else if (i == 2) {
                fragment.rotateImage(90);
            }
            Bitmap out = BitmapFactory.decodeFile(crop(activity).getStringExtra("url"));
            sizes[i] = new int[] {out.getWidth(), out.getHeight()};
        }
        // Untouched, the output is the whole photo; the default window gives 400 x 900, and the
        // turn swaps that to 900 x 400.
        assertArrayEquals(new int[] {600, 1300}, sizes[0]);
        assertArrayEquals(new int[] {400, 900}, sizes[1]);
        assertArrayEquals(new int[] {900, 400}, sizes[2]);
    }
}
