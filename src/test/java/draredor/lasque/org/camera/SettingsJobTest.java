/*
 * Robolectric tests that drive the settings screen, the single-page activity it opens for quality,
 * notices, save folder and GIF values, and the folder browser on the save-folder page. The helpers
 * turn a row tap into a built page and read texts or list rows by view id. The tests share state
 * through SettingsPrefs and the storage folder from AppTestSupport.storage(), so values written by
 * one page are read back by the settings screen, a reopened page or BitmapSaver. Each test marks
 * external storage mounted and creates its folders before building any activity, so the browser
 * can list them.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import draredor.lasque.org.camera.interfaces.FileCallback;
import draredor.lasque.org.camera.utils.BitmapSaver;
import draredor.lasque.org.camera.utils.CameraFiles;
import draredor.lasque.org.camera.utils.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /** Taps a row of the settings screen and opens the page it starts; checks the page type. */
    static ActivityController<SettingsSigleActivity> page(Activity settings, int row, int type) {
        settings.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call consumes one start; if the click started nothing the intent is null and the next
        // line fails with NullPointerException.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsSigleActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 lies outside the page types 0 to 3, so a missing "type" extra fails
        // the check instead of passing as page 0.
        assertEquals(type, intent.getIntExtra("type", -1));
        // Building the page from the captured intent gives it exactly the extras the settings
        // screen sent, rather than a hand-made intent.
        ActivityController<SettingsSigleActivity> page = Robolectric.buildActivity(SettingsSigleActivity.class, intent);
        page.setup();
        AppTestSupport.settle();
        return page;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, the view with the id in each. */
    static List<String> rows(Activity activity, int list, int id) {
        AppTestSupport.settle();
        ListView listView = (ListView) activity.findViewById(list);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only the row views the ListView has created, so rows scrolled out
        // of view are not returned.
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView row = (TextView) listView.getChildAt(i).findViewById(id);
            // Rows without a view of the given id are skipped rather than failing, so headers or
            // other row layouts in the list do not break the helper.
            if (row != null) {
                rows.add(row.getText().toString());
            }
        }
        return rows;
    }

    /**
     * Returns the first row of the folder list whose name text equals the given name exactly, and
     * fails with the missing name so a wrong folder list is easy to read in the report.
     */
    static View row(Activity activity, String name) {
        ListView listView = (ListView) activity.findViewById(R.id.folders);
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView row = (TextView) listView.getChildAt(i).findViewById(R.id.foldername);
            if (row != null && row.getText().toString().equals(name)) {
                return listView.getChildAt(i);
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /** Switches, quality shown back on the settings page, notices, a chosen save folder the app saves in, rate, feedback, share. */
    @Test
    public void settingsJob() throws Exception {
        // The storage folder is the default save path, which the first check on the settings
        // screen expects; "Trips" is created so the browser has a folder to choose.
        File camera = AppTestSupport.storage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(camera, "Trips").mkdirs();
        // settings(null) is called the way a click handler would be, with a null view; the intent
        // it starts is then used to build the real settings screen.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.settings(null);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity settings = controller.get();
        AppTestSupport.screenshot(settings, "settings");
        assertEquals(camera.getPath(), text(settings, R.id.savepath));
        assertEquals("Settings", text(settings, R.id.title));

        // One click on each switch must leave both prefs false, so the test expects sound and
        // watermark to start switched on.
        settings.findViewById(R.id.sound_control).performClick();
        settings.findViewById(R.id.watermark_check).performClick();
        assertFalse(SettingsPrefs.isSound());
        assertFalse(SettingsPrefs.isWatermark());

        SettingsSigleActivity quality = page(settings, R.id.settings_quality, 0).get();
        assertEquals("Photo quality", text(quality, R.id.title));
        // Tapping the hd row marks it with its tick on the same page.
        quality.findViewById(R.id.hd).performClick();
        assertEquals(View.VISIBLE, quality.findViewById(R.id.iv_hd).getVisibility());
        // A second quality page opened from the same settings screen must mark hd too, which shows
        // the choice is read back from the stored prefs and not from the first page's views.
        SettingsSigleActivity reopened = page(settings, R.id.settings_quality, 0).get();
        assertEquals("the saved choice is marked on opening", View.VISIBLE, reopened.findViewById(R.id.iv_hd).getVisibility());
        // Type 1 lists the notices; exactly one notice row with this text is expected.
        SettingsSigleActivity notices = page(settings, R.id.settings_notice, 1).get();
        assertEquals("[Welcome! Take photos, make GIFs, puzzles and crops, and share them.]",
                rows(notices, R.id.notice_listview, R.id.content).toString());
        // Type 2 is the save-folder page: settingtopath starts browsing, Trips is chosen by its
        // select button, not by tapping the row, and album_back closes the page.
        SettingsSigleActivity route = page(settings, R.id.settings_route, 2).get();
        route.findViewById(R.id.settingtopath).performClick();
        AppTestSupport.settle();
        row(route, "Trips").findViewById(R.id.folderselect).performClick();
        route.findViewById(R.id.album_back).performClick();
        assertTrue(route.isFinishing());
        // The GIF page, type 3, is only checked for its type here; its values are covered by the
        // last test.
        page(settings, R.id.settings_gif, 3);

        // The screen is only paused and resumed, not rebuilt, so the new quality and path can only
        // appear if it reads them again on resume.
        controller.pause().resume();
        assertEquals("hd", text(settings, R.id.currentquality));
        assertEquals(camera.getPath() + "/Trips", text(settings, R.id.savepath));
        // A one-element array lets the anonymous callback store the file, since it may only
        // capture effectively final locals; the test then waits until the array is filled.
        File[] saved = new File[1];
        BitmapSaver.saveBitmap(settings, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), true, new FileCallback() {
            @Override
            public void onSuccess(File file) {
                saved[0] = file;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        AppTestSupport.await(() -> saved[0] != null);
        // The saved bitmap must land directly in the chosen Trips folder, so the folder picked on
        // the page is the one BitmapSaver writes to.
        assertEquals(new File(camera, "Trips"), saved[0].getParentFile());

        // Rate, feedback and share each start one intent, read back in click order; feedback is
        // only checked by its form address prefix.
        settings.findViewById(R.id.settings_rate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=draredor.lasque.org.camera"), rate.getData());
        settings.findViewById(R.id.feedback).performClick();
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertTrue(feedback.getDataString().startsWith("https://docs.google.com/forms/"));
        settings.findViewById(R.id.settings_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=draredor.lasque.org.camera"));
    }

    /** The folder browser: into folders, the new folder dialog's answers, back up to the storage root and the prompt. */
    @Test
    public void folderBrowserDialogAndBackNavigation() throws Exception {
        File camera = AppTestSupport.storage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(camera, "Trips").mkdirs();
        // The hidden folder is created so that the listing below, which must show only Trips,
        // proves names starting with a dot are left out.
        new File(camera, ".hidden").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSigleActivity.class).putExtra("type", 2);
        SettingsSigleActivity route = Robolectric.buildActivity(SettingsSigleActivity.class, intent).setup().get();
        View prompt = route.findViewById(R.id.prompt);
        route.findViewById(R.id.settingtopath).performClick();
        // Starting to browse hides the prompt.
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("[Trips]", rows(route, R.id.folders, R.id.foldername).toString());
        // Tapping the row itself, not its select button, enters the folder, and the current route
        // shows its path.
        row(route, "Trips").performClick();
        File trips = new File(camera, "Trips");
        assertEquals(trips.getPath(), text(route, R.id.current_route));

        // Four answers to the new-folder dialog: the default text and an empty name create
        // nothing, the first "Best" creates the folder and the second is refused with a toast, so
        // Trips ends with one child and the last toast is the duplicate message.
        String[] names = {"Folder name", "", "Best", "Best"};
        for (String name : names) {
            // Resetting toasts on each pass means the toast checked after the loop can only come
            // from the last answer.
            ShadowToast.reset();
            route.findViewById(R.id.newfolder).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's custom view is the EditText itself, which must start filled with
            // "Folder name".
            EditText input = (EditText) shadowOf(dialog).getView();
            assertEquals("Folder name", input.getText().toString());
            input.setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.settle();
        }
        assertEquals("This folder already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("[Best]", rows(route, R.id.folders, R.id.foldername).toString());
        assertEquals(1, trips.list().length);

        // Back climbs one level at a time from Trips: to the storage folder, to its parent, then
        // to the path CameraFiles.getRootPath() returns.
        String root = CameraFiles.getRootPath();
        String[] climbs = {camera.getPath(), camera.getParent(), root};
        for (String expected : climbs) {
            route.onBackPressed();
            assertEquals(expected, text(route, R.id.current_route));
        }
        // Back at the root stops browsing, shows the prompt and leaves the page open; only the
        // next Back finishes it.
        route.onBackPressed();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertFalse(route.isBrowsing);
        assertFalse(route.isFinishing());
        route.onBackPressed();
        assertTrue(route.isFinishing());
    }

    /** Recreated (turned), the settings screen and each page hold one page; the folder page then chooses a folder named as the saved one and climbs on Back. */
    @Test
    public void recreatedScreensHoldOnePage() {
        File camera = AppTestSupport.storage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A child folder with the storage folder's own name, for example camera/camera, lets the
        // row lookup below find a row whose name matches the folder being browsed.
        new File(camera, camera.getName()).mkdirs();
        // recreate() rebuilds the activity as a configuration change does; fragment_content must
        // still hold one child, so no page is added a second time.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.fragment_content)).getChildCount());
        for (int type = 0; type < 4; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSigleActivity.class).putExtra("type", type);
            SettingsSigleActivity page = Robolectric.buildActivity(SettingsSigleActivity.class, intent).setup().recreate().get();
            AppTestSupport.settle();
            assertEquals(1, ((ViewGroup) page.findViewById(R.id.fragment_content)).getChildCount());
            // The folder browser opens on the saved folder, here the storage folder; choosing its
            // same-named child stores the child's path, and Back then climbs to the storage
            // folder's parent.
            if (type == 2) {
                page.findViewById(R.id.settingtopath).performClick();
                AppTestSupport.settle();
                row(page, camera.getName()).findViewById(R.id.folderselect).performClick();
                assertEquals(new File(camera, camera.getName()).getPath(), SettingsPrefs.getFilePath());
                page.onBackPressed();
                assertEquals(camera.getParent(), text(page, R.id.current_route));
            }
        }
    }

    /** GIF settings: seek bars and +/- set the values, tips explain them, leaving saves them, the next GIF and visit read them. */
    @Test
    public void gifSettingsSavedOnLeaving() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSigleActivity.class).putExtra("type", 3);
        ActivityController<SettingsSigleActivity> controller = Robolectric.buildActivity(SettingsSigleActivity.class, intent)
                .setup();
        SettingsSigleActivity gif = controller.get();
        ((SeekBar) gif.findViewById(R.id.width_seek)).setProgress(200);
        ((SeekBar) gif.findViewById(R.id.color_seek)).setProgress(5);
        ((SeekBar) gif.findViewById(R.id.delay_seek)).setProgress(300);
        // Width goes 200, +1, -1, -1 to 199, and delay goes 300 + 1 to 301, shown with " ms"; the
        // colour text must read 64 after its add click.
        int[] clicks = {R.id.width_add, R.id.width_reduce, R.id.width_reduce, R.id.color_add, R.id.delay_add,
                R.id.quality_reduce, R.id.height_add};
        for (int id : clicks) {
            gif.findViewById(id).performClick();
        }
        assertEquals("199", text(gif, R.id.width_text));
        assertEquals("64", text(gif, R.id.color_text));
        assertEquals("301 ms", text(gif, R.id.delay_text));
        // The delay tip opens a dialog whose textview explains the value.
        gif.findViewById(R.id.delay_tip).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Time each frame is shown, in milliseconds.",
                ((TextView) shadowOf(tip).getView().findViewById(R.id.textview)).getText().toString());
        // Height is read from prefs before leaving and expected one higher afterwards, because
        // height_add changes only the screen until it is left.
        int height = SettingsPrefs.getHeight() + 1;
        // Pausing, stopping and destroying the page is what writes the values to SettingsPrefs,
        // checked in the order width, height, delay, quality level, colour.
        controller.pause().stop().destroy();

        assertEquals("[199, " + height + ", 301, 99, 64]", Arrays.toString(new int[] {
                SettingsPrefs.getWidth(), SettingsPrefs.getHeight(), SettingsPrefs.getDelay(),
                SettingsPrefs.getQualityLevel(), SettingsPrefs.getColor()}));
        // A new page built from the same intent must show the saved colour and delay.
        controller = Robolectric.buildActivity(SettingsSigleActivity.class, intent).setup();
        assertEquals("64", text(controller.get(), R.id.color_text));
        assertEquals("301 ms", text(controller.get(), R.id.delay_text));
        // Pausing the reopened page without changes must leave the stored colour at 64.
        controller.pause();
        assertEquals(64, SettingsPrefs.getColor());
    }
}
