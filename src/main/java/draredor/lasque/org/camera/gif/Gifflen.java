package draredor.lasque.org.camera.gif;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import draredor.lasque.org.camera.GifActivity;
import draredor.lasque.org.camera.utils.CameraUtils;

/**
 * Writes image files as an animated GIF89a that loops forever. Each frame is scaled to the
 * given size, gets its own palette of at most color colours (median cut over every n-th pixel,
 * n from quality: 100 samples every pixel, 0 every 11th) and is LZW compressed.
 */
public class Gifflen {

    /** Told on the UI thread when the GIF file is complete. */
    public interface OnEncodeFinishListener {
        void onEncodeFinish(String filePath);
    }

    private final int color;
    private final int delay;
    private final int quality;
    private final OnEncodeFinishListener listener;

    private Gifflen(Builder builder) {
        color = builder.color;
        delay = builder.delay;
        quality = builder.quality;
        listener = builder.listener;
    }

    public static class Builder {
        /**
         * Defaults: 256 colours, 200 ms per frame, and quality 100, which samples every pixel for
         * the palette.
         */
        private int color = 256;
        private int delay = 200;
        private int quality = 100;
        private OnEncodeFinishListener listener;

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Time each frame is shown, in milliseconds (kept in the file in hundredths). */
        public Builder delay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder listener(OnEncodeFinishListener listener) {
            this.listener = listener;
            return this;
        }

        public Gifflen build() {
            return new Gifflen(this);
        }
    }

    /**
     * Encodes on the calling thread, telling progress the number of frames done after each one.
     * An image that does not decode is left out; a file that cannot be written is not finished.
     */
    public void encode(final String path, int width, int height, ArrayList<String> imagePaths,
                       GifActivity.ProgressListener progress) {
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
            out.write("GIF89a".getBytes());
            // Logical screen: width and height, then three zero bytes for no global colour table,
            // background 0 and aspect 0.
            writeShort(out, width);
            writeShort(out, height);
            out.write(new byte[]{0, 0, 0});
            // NETSCAPE2.0 application extension. Its sub-block is 3, 1, then a loop count of 0
            // (forever), then the terminator.
            out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
            out.write("NETSCAPE2.0".getBytes());
            out.write(new byte[]{3, 1, 0, 0, 0});
            for (int i = 0; i < imagePaths.size(); i++) {
                // A frame that fails to decode is skipped, yet progress still counts it, so
                // progress reaches imagePaths.size().
                Bitmap bitmap = CameraUtils.decodeSampledBitmap(imagePaths.get(i), width, height);
                if (bitmap != null) {
                    writeFrame(out, Bitmap.createScaledBitmap(bitmap, width, height, true));
                }
                progress.onProgress(i + 1);
            }
            // GIF trailer.
            out.write(0x3b);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Only reached when every write worked. The listener then runs later on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEncodeFinish(path);
            }
        });
    }

    private void writeFrame(OutputStream out, Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Sampling step from quality: 100 gives 1, 55 gives 5, 0 gives 11. Above 100 the step
        // would drop below 1, hence the floor.
        int[] palette = palette(pixels, Math.max(1, (100 - quality) / 10 + 1));
        // Smallest bits, at least 1, with 2^bits >= palette size: 200 colours give 8, and 5
        // colours give 3.
        int bits = 1;
        while (1 << bits < palette.length) {
            bits++;
        }
        // Graphic control extension with the delay, then the image descriptor with a local table.
        out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
        // GIF delays are in hundredths of a second: 200 ms becomes 20, and anything under 10 ms
        // becomes 0.
        writeShort(out, delay / 10);
        // Transparent index 0 (unused, as the flags are 0), block end, image separator, then left
        // and top of 0.
        out.write(new byte[]{0, 0, 0x2c, 0, 0, 0, 0});
        writeShort(out, width);
        writeShort(out, height);
        // Local colour table flag plus the size field. The table holds 2^bits entries, and unused
        // ones are written as black.
        out.write(0x80 | (bits - 1));
        for (int i = 0; i < 1 << bits; i++) {
            int c = i < palette.length ? palette[i] : 0;
            out.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
        }
        byte[] indices = new byte[pixels.length];
        // Palette index cache keyed by the top 5 bits of each channel: 0xFF8040 gives key 31<<10 |
        // 16<<5 | 8. Colours sharing a key take the index found for the first of them.
        int[] nearest = new int[1 << 15];
        Arrays.fill(nearest, -1);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int key = (p >> 9 & 0x7c00) | (p >> 6 & 0x3e0) | (p >> 3 & 0x1f);
            if (nearest[key] < 0) {
                nearest[key] = nearest(palette, p);
            }
            // With color at most 256 the index fits a byte; writeLzw reads it back with & 0xff.
            indices[i] = (byte) nearest[key];
        }
        // GIF needs an LZW minimum code size of at least 2, even for 1-bit tables.
        writeLzw(out, indices, Math.max(2, bits));
    }

    /**
     * Median cut: the box of samples with the widest spread in one channel is split at its
     * median along that channel, until there are color boxes or none has a spread; each box gives
     * its mean colour.
     */
    private int[] palette(int[] pixels, int step) {
        // Rounds up: 10 pixels with step 3 give 4 samples, at 0, 3, 6 and 9. The mask drops alpha.
        int n = (pixels.length + step - 1) / step;
        int[] samples = new int[n];
        for (int i = 0; i < n; i++) {
            samples[i] = pixels[i * step] & 0xffffff;
        }
        List<int[]> boxes = new ArrayList<>();
        boxes.add(box(samples, 0, n));
        while (boxes.size() < color) {
            int[] widest = boxes.get(0);
            for (int[] box : boxes) {
                if (box[2] > widest[2]) {
                    widest = box;
                }
            }
            // A box splits only while its spread is above 0, which needs two different samples, so
            // neither half is ever empty.
            if (widest[2] == 0) {
                break;
            }
            sortByChannel(samples, widest[0], widest[1], widest[3]);
            // Halves by count, not by value, after sorting on the widest channel.
            int middle = (widest[0] + widest[1]) / 2;
            boxes.remove(widest);
            boxes.add(box(samples, widest[0], middle));
            boxes.add(box(samples, middle, widest[1]));
        }
        int[] palette = new int[boxes.size()];
        for (int b = 0; b < palette.length; b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0;
            for (int i = box[0]; i < box[1]; i++) {
                r += samples[i] >> 16 & 0xff;
                g += samples[i] >> 8 & 0xff;
                bl += samples[i] & 0xff;
            }
            int count = box[1] - box[0];
            // Truncated mean of each channel.
            palette[b] = (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (bl / count);
        }
        return palette;
    }

    /** A box of samples[start, end): {start, end, widest spread, shift of that channel}. */
    private static int[] box(int[] samples, int start, int end) {
        int[] box = {start, end, 0, 0};
        // Shift 0 is blue, 8 is green, 16 is red. On equal spreads the earlier channel wins, as
        // the test is strict.
        for (int shift = 0; shift <= 16; shift += 8) {
            int min = 255, max = 0;
            for (int i = start; i < end; i++) {
                int v = samples[i] >> shift & 0xff;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            if (max - min > box[2]) {
                box[2] = max - min;
                box[3] = shift;
            }
        }
        return box;
    }

    /** Counting sort of samples[start, end) by the channel at shift. */
    private static void sortByChannel(int[] samples, int start, int end, int shift) {
        // first[v + 1] counts value v, so after the prefix sum first[v] is where value v starts.
        // The sort is stable.
        int[] first = new int[257];
        for (int i = start; i < end; i++) {
            first[(samples[i] >> shift & 0xff) + 1]++;
        }
        for (int v = 1; v < 257; v++) {
            first[v] += first[v - 1];
        }
        int[] sorted = new int[end - start];
        for (int i = start; i < end; i++) {
            sorted[first[samples[i] >> shift & 0xff]++] = samples[i];
        }
        System.arraycopy(sorted, 0, samples, start, sorted.length);
    }

    private static int nearest(int[] palette, int p) {
        // Squared RGB distance; on a tie the lower index wins.
        int best = 0, bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = (palette[i] >> 16 & 0xff) - (p >> 16 & 0xff);
            int dg = (palette[i] >> 8 & 0xff) - (p >> 8 & 0xff);
            int db = (palette[i] & 0xff) - (p & 0xff);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * GIF's variable-width LZW: codes start one bit wider than minCodeSize and grow up to 12
     * bits; when the table holds 4096 codes a clear code starts it afresh. The codes are packed
     * low bit first and written in blocks of at most 255 bytes.
     */
    private static void writeLzw(OutputStream out, byte[] indices, int minCodeSize) throws IOException {
        // Codes below clear are palette indices, then come clear and end, and new strings start
        // after end. For minCodeSize 8: clear is 256, end is 257, and the first string is 258.
        final int clear = 1 << minCodeSize;
        final int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = end + 1;
        HashMap<Integer, Integer> table = new HashMap<>();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        int[] bits = {0, 0};
        emit(packed, bits, clear, codeSize);
        int prefix = indices[0] & 0xff;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xff;
            // The key is the prefix code, then the next index. prefix is under 4096 and k under
            // 256, so it fits an int.
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            emit(packed, bits, prefix, codeSize);
            // Width grows when the code about to be added no longer fits, up to 12 bits.
            if (next >= 1 << codeSize && codeSize < 12) {
                codeSize++;
            }
            // At 4096 codes nothing is added; a clear code resets the table and the code width.
            if (next < 4096) {
                table.put(prefix << 8 | k, next++);
            } else {
                emit(packed, bits, clear, codeSize);
                table.clear();
                next = end + 1;
                codeSize = minCodeSize + 1;
            }
            prefix = k;
        }
        // Flushes the last pending string with the same width rule as in the loop, then writes the
        // end code.
        emit(packed, bits, prefix, codeSize);
        if (next >= 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        emit(packed, bits, end, codeSize);
        // Last partial byte, with its high bits zero.
        if (bits[1] > 0) {
            packed.write(bits[0]);
        }
        byte[] data = packed.toByteArray();
        // Data block: the min code size, then sub-blocks each led by its length (at most 255),
        // then a 0 terminator.
        out.write(minCodeSize);
        for (int i = 0; i < data.length; i += 255) {
            int length = Math.min(255, data.length - i);
            out.write(length);
            out.write(data, i, length);
        }
        out.write(0);
    }

    /** Adds code to the bit buffer bits = {pending bits, their count}, writing whole bytes. */
    private static void emit(ByteArrayOutputStream packed, int[] bits, int code, int codeSize) {
        // bits[1] is below 8 between calls and codeSize is at most 12, so the buffer needs at most
        // 19 bits of the int.
        bits[0] |= code << bits[1];
        bits[1] += codeSize;
        while (bits[1] >= 8) {
            packed.write(bits[0] & 0xff);
            bits[0] >>>= 8;
            bits[1] -= 8;
        }
    }

    /**
     * Little-endian, as GIF stores 16-bit fields: 300 is written as 0x2C, 0x01.
     */
    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write(value >> 8 & 0xff);
    }
}
