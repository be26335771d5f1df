package draredor.lasque.org.camera.utils;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps in Java: two rounds of a box blur across and down, which comes close to a
 * gaussian blur of the given radius.
 */
public class BlurUtils {

    /**
     * Returns the blurred image. With canReuse and a mutable bitmap the pixels are written into
     * the given bitmap; otherwise into a copy, and the given bitmap stays as it was.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuse) {
        // The copy is always ARGB_8888, whatever the source config is.
        Bitmap out = canReuse && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns without blurring: the reused bitmap, or an unblurred copy.
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each round is a horizontal pass, then a vertical one; after both calls the pixels are
        // upright in pixels again.
        for (int round = 0; round < 2; round++) {
            blurRows(pixels, turned, w, h, radius);
            blurRows(turned, pixels, h, w, radius);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each row of src (w wide, h rows) over 2 * r + 1 pixels, the edge pixel repeated
     * past the ends, and writes the result turned (column y of dst is row y of src), so a second
     * call with w and h swapped blurs the columns and turns the image back.
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            // Window sums for x = 0, with indexes below 0 clamped to the first pixel. With r = 1
            // the window is pixels 0, 0, 1.
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[row + Math.min(Math.max(i, 0), w - 1)];
                // >>> keeps alpha in 0..255; >> would give negative values for opaque pixels.
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | blue / div;
                // Slides the window by adding pixel x + r + 1 and dropping x - r, both clamped to
                // the row. With r = 1, x = 0 to 1 adds 2 and drops 0.
                int in = src[row + Math.min(x + r + 1, w - 1)];
                int outPixel = src[row + Math.max(x - r, 0)];
                a += (in >>> 24) - (outPixel >>> 24);
                red += ((in >> 16) & 0xff) - ((outPixel >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((outPixel >> 8) & 0xff);
                blue += (in & 0xff) - (outPixel & 0xff);
            }
        }
    }
}
