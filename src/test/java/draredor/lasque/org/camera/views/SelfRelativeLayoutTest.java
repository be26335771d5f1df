/*
 * Checks SelfRelativeLayout's touch interception. With the intercept flag set false, the layout
 * claims a down event and the child never sees it. With the flag set true, the down reaches the
 * child, and the update callback counts calls across both rounds.
 */
package draredor.lasque.org.camera.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfRelativeLayoutTest {

    /** Touch-to-shoot: with the flag off the layout takes every touch and tells its callback. */
    @Test
    public void interceptFollowsTheFlagAndTellsTheCallback() {
        SelfRelativeLayout layout = new SelfRelativeLayout(RuntimeEnvironment.getApplication());
        final int[] updates = {0};
        final int[] childTouches = {0};
        View child = new View(layout.getContext());
        child.setOnTouchListener((v, e) -> { childTouches[0]++; return true; });
        layout.addView(child);
        layout.measure(100, 100);
        layout.layout(0, 0, 100, 100);
        // The layout and child cover the full 100 by 100 area, so the down at (50, 50) lands on
        // the child.
        child.layout(0, 0, 100, 100);
        layout.setUpdateCallback(() -> updates[0]++);
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 50, 50, 0);

        layout.setInterceptEnabled(false);
        assertTrue(layout.onInterceptTouchEvent(down));
        layout.dispatchTouchEvent(down);
        // While intercepting, the layout takes the down itself, so the child's listener count
        // stays at 0.
        assertEquals(0, childTouches[0]);

        layout.setInterceptEnabled(true);
        assertFalse(layout.onInterceptTouchEvent(down));
        layout.dispatchTouchEvent(down);
        assertEquals(1, childTouches[0]);
        // A down dispatched through a ViewGroup also passes through onInterceptTouchEvent, so each
        // round makes two intercept checks; four is the total callback count over both rounds.
        assertEquals(4, updates[0]);
    }
}
