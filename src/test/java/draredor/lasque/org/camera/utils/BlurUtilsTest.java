/*
 * Checks BlurUtils.blur on a 60 by 20 bitmap whose left 30 columns are white and the rest black.
 * Pixels near the edge at x = 30 must blend, distant pixels keep their colour, every row matches,
 * alpha stays opaque and the input bitmap is not changed.
 */
package draredor.lasque.org.camera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture-in-picture background's blur. */
@RunWith(RobolectricTestRunner.class)
public class BlurUtilsTest {

    @Test
    public void sharpEdgeSpreadsAndTheRestStays() {
        Bitmap sharp = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(Color.BLACK);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 30; x++) {
                sharp.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = BlurUtils.blur(sharp, 4, false);
        int left = Color.red(blurred.getPixel(29, 10));
        int right = Color.red(blurred.getPixel(30, 10));
        assertTrue(left + " " + right, left > 128 && left < 255 && right > 0 && right < 128);
        // The blend must fade with distance from the edge: column 25 is whiter than 29, and column
        // 34 is darker than 30.
        assertTrue(Color.red(blurred.getPixel(25, 10)) > left && Color.red(blurred.getPixel(34, 10)) < right);
        // Columns 2 and 57 lie far from the edge, so the blur must leave them pure white and pure
        // black.
        assertEquals(Color.WHITE, blurred.getPixel(2, 10));
        assertEquals(Color.BLACK, blurred.getPixel(57, 10));
        // Every input row is the same, so the top and bottom rows must match after the blur too,
        // border rows included.
        assertEquals(blurred.getPixel(29, 0), blurred.getPixel(29, 19));
        assertEquals(255, Color.alpha(blurred.getPixel(30, 10)));
        // The blur must not be written into the source bitmap.
        assertEquals(Color.WHITE, sharp.getPixel(29, 10));
    }
}
