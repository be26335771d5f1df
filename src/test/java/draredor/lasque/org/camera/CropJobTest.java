package draredor.lasque.org.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import draredor.lasque.org.camera.crop.CropMainActivity;
import draredor.lasque.org.camera.utils.CameraFiles;
import draredor.lasque.org.camera.utils.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class CropJobTest {

    /** Builds the crop screen on a photo and returns its crop view once the photo is in. */
    static CropImageView cropView(CropMainActivity activity) {
        CropImageView view = (CropImageView) activity.findViewById(R.id.cropImageView);
        AppTestSupport.await(() -> view.getChildAt(0) != null
                && ((android.widget.ImageView) view.getChildAt(0)).getDrawable() != null);
        return view;
    }

    /** Taps the crop action and returns the share screen's intent once the crop is saved. */
    static Intent crop(CropMainActivity activity) {
        activity.findViewById(R.id.iv_home).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent[] next = new Intent[1];
        AppTestSupport.await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Tile 3 asks for storage, then the chooser, a picked photo, the crop window cut and saved, the share screen. */
    @Test
    public void cropJob() throws Exception {
        AppTestSupport.registerMedia();
        File photo = AppTestSupport.photo(new File(CameraFiles.ensureCameraDir()), "a.png", 300, 200, Color.RED,
                System.currentTimeMillis());
        Bitmap quarters = BitmapFactory.decodeFile(photo.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        quarters.eraseColor(Color.RED);
        new android.graphics.Canvas(quarters).drawRect(150, 100, 300, 200, paint(Color.BLUE));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            quarters.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View cropTile = ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(3);
        cropTile.performClick();
        ShadowActivity shadowMain = shadowOf(main);
        ShadowActivity.PermissionsRequest asked = shadowMain.getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertNull(shadowMain.getNextStartedActivity().getComponent()); // the permission prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(0, asked.requestedPermissions, new int[] {0, 0});
        Intent chooserIntent = shadowMain.getNextStartedActivity();
        assertEquals(ChoosePhotoToCropActivity.class.getName(), chooserIntent.getComponent().getClassName());
        cropTile.performClick();
        assertEquals(ChoosePhotoToCropActivity.class.getName(),
                shadowMain.getNextStartedActivity().getComponent().getClassName());

        ChoosePhotoToCropActivity chooser = Robolectric.buildActivity(ChoosePhotoToCropActivity.class, chooserIntent)
                .setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.choose_photo_gridview);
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
        cropView(cropScreen).setCropRect(new Rect(100, 50, 250, 150));
        AppTestSupport.screenshot(cropScreen, "crop-screen");
        Intent share = crop(cropScreen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("type", -1));
        File saved = new File(share.getStringExtra("url"));
        assertEquals(new File(SettingsPrefs.getFilePath()), saved.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(150, out.getWidth());
        assertEquals(100, out.getHeight());
        assertEquals(Color.RED, out.getPixel(10, 10));
        assertEquals(Color.BLUE, out.getPixel(140, 90));
    }

    static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }
}
