/*
 * Robolectric tests of NewMainActivity: the tiles built from the asset function.json, what each
 * tile, each share type code and each button starts, and the double Back to leave. setUp registers
 * one camera and builds the main screen, which each test then drives through its controller.
 * Screens of the photo SDK start TuSdkHostActivity, so hostedFragment builds that host from the
 * started intent and returns the fragment it shows. The crop tile first asks for storage
 * permissions, and the crop chooser starts only after the result is passed back to the activity.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.modules.components.TuSdkHostActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;

import draredor.lasque.org.camera.fragment.CameraFragment;
import draredor.lasque.org.camera.fragment.GifCameraFragment;

/** The start: the main screen's tiles from function.json, what each opens, back, the share screen's type codes, the buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * The controller is kept so tests can deliver new intents to the same main screen.
     */
    private ActivityController<NewMainActivity> controller;
    private NewMainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.registerMedia();
        // One camera is registered at index 0 so that the camera screens can be built in the
        // tests.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        main = controller.get();
        AppTestSupport.settle();
    }

    /** The tiles show function.json's text, colour and logo, and each opens its screen. */
    @Test
    public void tilesShowTheFunctionsAndOpenTheirScreens() throws Exception {
        JSONArray data;
        try (InputStream in = main.getAssets().open("function.json")) {
            // function.json holds its tiles in a "data" array; each entry has description, color,
            // logo and a function code.
            data = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("data");
        }
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.recyclerview);
        assertEquals(data.length(), tiles.getAdapter().getItemCount());
        Bitmap screen = AppTestSupport.screenshot(main, "start-tiles");
        int[] at = new int[2];
        tiles.getChildAt(0).getLocationInWindow(at);
        // A pixel 4 pixels inside the first tile's top-left corner must have the tile's colour
        // from function.json, so the background is really drawn.
        assertEquals(Color.parseColor(data.getJSONObject(0).getString("color")), screen.getPixel(at[0] + 4, at[1] + 4));

        ShadowActivity shadow = shadowOf(main);
        for (int i = 0; i < data.length(); i++) {
            JSONObject function = data.getJSONObject(i);
            // Scrolling first gives the tile a view holder; findViewHolderForAdapterPosition
            // returns null for an item with no view.
            tiles.scrollToPosition(i);
            AppTestSupport.settle();
            View tile = tiles.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(tile.isShown() && tile.getWidth() > 0);
            // description and logo in function.json are resource names, resolved here to a string
            // and a drawable of the app's package.
            assertEquals(main.getString(main.getResources().getIdentifier(function.getString("description"), "string", main.getPackageName())),
                    ((TextView) tile.findViewById(R.id.description)).getText().toString());
            assertEquals(Color.parseColor(function.getString("color")), ((ColorDrawable) tile.getBackground()).getColor());
            assertEquals(main.getResources().getIdentifier(function.getString("logo"), "drawable", main.getPackageName()),
                    shadowOf(((ImageView) tile.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());

            tile.performClick();
            AppTestSupport.settle();
            Intent next = shadow.getNextStartedActivity();
            // Each branch is chosen by the entry's function code, not its position, and an unknown
            // code fails the test.
            switch (function.getInt("function")) {
                case 0:
                    assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
                    break;
                case 1:
                    assertTrue(hostedFragment(next) instanceof GifCameraFragment);
                    break;
                case 2:
                    assertEquals(ChoosePhotoToPuzzleActivity.class.getName(), next.getComponent().getClassName());
                    assertFalse(next.hasExtra("type"));
                    break;
                case 3:
                    // Storage is asked for first; the crop chooser opens once it is granted.
                    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
                    ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                    assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
                    // The grant is recorded on the application and the result handed to the
                    // activity by hand, since the test itself plays the system's permission reply.
                    shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
                    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
                    assertEquals(ChoosePhotoToCropActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
                    break;
                case 4:
                    assertEquals(ChoosePhotoToPuzzleActivity.class.getName(), next.getComponent().getClassName());
                    assertEquals(1, next.getIntExtra("type", -1));
                    break;
                case 5:
                    assertEquals(ChoosePhotoFromGalleryActivity.class.getName(), next.getComponent().getClassName());
                    assertEquals(0, next.getIntExtra("type", -1));
                    break;
                default:
                    throw new AssertionError("unknown function " + function);
            }
        }
    }

    /** Back once only prompts; twice within two seconds leaves; a press after two seconds prompts again. */
    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        // Only the key-down event is sent; all three presses reuse it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Sleeping 2.1 seconds puts the second press outside the two-second window, so it prompts
        // again, making two toasts; the third press comes at once and finishes the screen. The
        // sleep is on the real clock, so the screen must time presses by a clock that moves during
        // it.
        Thread.sleep(2100);
        main.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    /** The share screen's type codes open their screens; the camera and settings buttons open theirs. */
    @Test
    public void typeCodesAndButtonsOpenTheirScreens() {
        ShadowActivity shadow = shadowOf(main);
        // Each route is a share type code, the screen it must start and the "type" extra expected,
        // null meaning no extra; type 1 is checked apart because it starts the SDK host.
        Object[][] routes = {
                {3, GalleryActivity.class, null}, {0, ChoosePhotoToPuzzleActivity.class, null},
                {4, ChoosePhotoToPuzzleActivity.class, 1}, {2, ChoosePhotoToCropActivity.class, null},
                {5, ChoosePhotoFromGalleryActivity.class, 0}};
        for (Object[] route : routes) {
            controller.newIntent(new Intent(main, NewMainActivity.class).putExtra("type", (int) route[0]));
            Intent next = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            // A missing extra reads as the default -1, which is what a null in the table stands
            // for.
            assertEquals(route[2] == null ? -1 : (int) route[2], next.getIntExtra("type", -1));
        }
        controller.newIntent(new Intent(main, NewMainActivity.class).putExtra("type", 1));
        assertTrue(hostedFragment(shadow.getNextStartedActivity()) instanceof GifCameraFragment);

        button("Camera").performClick();
        assertTrue(hostedFragment(shadow.getNextStartedActivity()) instanceof CameraFragment);
        button("Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the photo SDK's host activity of the intent and returns the fragment it shows. */
    private static Fragment hostedFragment(Intent intent) {
        assertEquals(TuSdkHostActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity host = Robolectric.buildActivity(TuSdkHostActivity.class, intent).setup().get();
        AppTestSupport.settle();
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Button button(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case, so
        // non-button matches are skipped and the first button found is returned.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
