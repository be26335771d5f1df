/*
 * Builds the main screen as the system does on launch, saves a screenshot and prints the
 * description of each tile the RecyclerView has laid out.
 */
package draredor.lasque.org.camera;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: what the host does to open the app on its main screen, and what that screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppTestSupport.registerMedia();
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        AppTestSupport.screenshot(activity, "start-screen");
        RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // getChildCount counts only tiles with laid-out views, not every adapter item, so tiles
        // beyond the visible area are not printed.
        System.out.println("Main screen (target/start-screen.png) shows " + tiles.getChildCount() + " tiles:");
        for (int i = 0; i < tiles.getChildCount(); i++) {
            System.out.println("  " + ((TextView) tiles.getChildAt(i).findViewById(R.id.description)).getText());
        }
    }
}
