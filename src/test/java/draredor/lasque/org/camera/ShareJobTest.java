/*
 * Robolectric tests of the share screen that ShareActivity shows after a photo is saved, built
 * from an intent carrying the file path and a type code. The type code picks the title and the
 * order of the five entries; each entry sends main a type code equal to its index in ENTRIES, and
 * NewMainActivity turns type 2 into the crop chooser. The share buttons send the file's Uri to a
 * fixed app package or, for more, to any app, and the screen must show a toast when no app can
 * take the intent.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    /**
     * The index of each id here is the type code its entry sends back to main, and the names array
     * in the second test uses the same order.
     */
    static final int[] ENTRIES = {R.id.share_puzzle, R.id.share_gif, R.id.share_crop, R.id.share_bueaty,
            R.id.share_simplepuzzle};

    /**
     * Builds and sets up the share screen for a file path and a type code.
     */
    static ShareActivity share(File file, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("url", file.getPath()).putExtra("type", type);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** A cropped photo's share screen: title, the three apps or their prompt, more, the entries, home, back. */
    @Test
    public void shareJob() throws Exception {
        AppTestSupport.registerMedia();
        // A 40 by 30 red PNG in the storage folder serves as the saved photo.
        File file = AppTestSupport.photo(AppTestSupport.storage(), "c.png", 40, 30, Color.RED, 0);
        ShareActivity activity = share(file, 2);
        ShadowActivity shadow = shadowOf(activity);
        AppTestSupport.screenshot(activity, "share-screen");
        assertEquals("Crop saved", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.share_more).performClick();
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        // The more button sets no package, so any app that handles ACTION_SEND can take the photo.
        assertNull(more.getPackage());
        assertEquals(Uri.fromFile(file), more.getParcelableExtra(Intent.EXTRA_STREAM));

        // apps and packages are parallel arrays: each button must target the package at the same
        // index.
        int[] apps = {R.id.share_face, R.id.share_instagram, R.id.share_twitter};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.twitter.android"};
        for (int i = 0; i < apps.length; i++) {
            activity.findViewById(apps[i]).performClick();
            Intent sent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // With activity checking on, starts with no resolving activity throw
        // ActivityNotFoundException; as none of the three apps is registered, each button must
        // start nothing and show the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // none of the three installed
        for (int app : apps) {
            ShadowToast.reset();
            activity.findViewById(app).performClick();
            assertNull(shadow.getNextStartedActivity());
            assertEquals("This app is not installed", ShadowToast.getTextOfLatestToast());
        }

        // A main screen is built so the type 2 intent can be delivered to it with newIntent.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        for (int type = 0; type < ENTRIES.length; type++) {
            activity.findViewById(ENTRIES[type]).performClick();
            Intent back = shadow.getNextStartedActivity();
            assertEquals(NewMainActivity.class.getName(), back.getComponent().getClassName());
            assertEquals(type, back.getIntExtra("type", -1));
            // Only type 2 is followed into main, where it must start the crop chooser.
            if (type == 2) {
                main.newIntent(back);
                assertEquals(ChoosePhotoToCropActivity.class.getName(),
                        shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
            }
        }
        activity.findViewById(R.id.iv_home).performClick();
        Intent home = shadow.getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        // Home returns to main without a type, so main opens no screen of its own.
        assertFalse(home.hasExtra("type"));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Each type puts its own entry first, then the others in its order; the title follows the type. */
    @Test
    public void entriesOrderAndTitleFollowTheType() throws Exception {
        File file = AppTestSupport.photo(AppTestSupport.storage(), "d.png", 40, 30, Color.RED, 0);
        String[] titles = {"Puzzle saved", "GIF saved", "Crop saved", "Photo saved", "Simple puzzle saved"};
        String[] orders = {"puzzle beauty crop simple gif", "gif puzzle beauty crop simple",
                "crop beauty puzzle simple gif", "beauty puzzle crop simple gif", "simple crop beauty puzzle gif"};
        String[] names = {"puzzle", "gif", "crop", "beauty", "simple"};
        for (int type = 0; type < titles.length; type++) {
            ShareActivity activity = share(file, type);
            assertEquals(titles[type], ((TextView) activity.findViewById(R.id.title)).getText().toString());
            // Integer objects are needed so Arrays.sort can take a Comparator; the indices are
            // sorted by each entry's top edge.
            Integer[] byTop = {0, 1, 2, 3, 4};
            Arrays.sort(byTop, Comparator.comparingInt(i -> activity.findViewById(ENTRIES[i]).getTop()));
            StringBuilder order = new StringBuilder();
            int lastTop = -1;
            for (int i : byTop) {
                int top = activity.findViewById(ENTRIES[i]).getTop();
                // Strictly rising tops mean no two entries share a position, so the order read
                // from the layout is unambiguous.
                assertTrue("entries overlap for type " + type, top > lastTop);
                lastTop = top;
                // Names are joined with single spaces, so type 2 must read "crop beauty puzzle
                // simple gif", its own entry first.
                order.append(order.length() == 0 ? "" : " ").append(names[i]);
            }
            assertEquals("type " + type, orders[type], order.toString());
        }
    }
}
