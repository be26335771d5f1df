package draredor.lasque.org.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import draredor.lasque.org.camera.utils.CameraFiles;
import draredor.lasque.org.camera.utils.MultiThreadTask;
import host.media.MediaProvider;

/** What the tests share: the host's media provider, photos on storage, waiting for work, a look at a screen. */
public final class AppTestSupport {

    static {
        // Robolectric's native BitmapFactory breaks when two threads decode at once (JNIEnv of the
        // wrong thread, abort or hang), and when its first decode runs on a pool thread: the task
        // pool gets one thread, and the first decode runs here, on the test's thread.
        MultiThreadTask.initExecutor();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MultiThreadTask.DEFAULT_EXECUTOR;
        // Core is lowered before max, because setMaximumPoolSize throws if the new maximum is
        // below the core size.
        pool.setCorePoolSize(1);
        pool.setMaximumPoolSize(1);
        // Any valid image will do. A 1x1 PNG made in memory needs no file.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    }

    private AppTestSupport() {
    }

    /** The host's part: the media provider that answers MediaStore queries. */
    public static void registerMedia() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * CameraFiles keeps the storage paths of the first test in this JVM in statics: points external
     * storage there, empties it and returns the save folder (the camera folder).
     */
    public static File storage() {
        // The path is read from CameraFiles, so the shadowed external storage and the app agree on
        // one folder.
        File root = new File(CameraFiles.getRootPath());
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Storage is emptied on every call, so no photos from an earlier test remain.
        empty(root);
        return new File(CameraFiles.ensureCameraDir());
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a plain file or a folder that cannot be read. Treating that as
        // empty ends the recursion there.
        for (File file : files == null ? new File[0] : files) {
            // Children are emptied first, because File.delete fails on a folder that is not empty.
            empty(file);
            file.delete();
        }
    }

    /** Writes a w x h picture of one colour (JPEG, PNG by the name) with the given modification time. */
    public static File photo(File dir, String name, int w, int h, int color, long modifiedMillis) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        // This is set after the stream closes, because writing would update the time again.
        file.setLastModified(modifiedMillis);
        return file;
    }

    /** Runs the main looper and waits for the task pool until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10000 ms. With a 20 ms sleep per round, that is about 500 rounds at
        // most.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper idles before the check, so results posted by finished tasks are delivered
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the task pool and the looper are both idle. */
    public static void settle() {
        await(() -> {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) MultiThreadTask.DEFAULT_EXECUTOR;
            // A pool not yet created counts as idle. The looper must be idle too, because a task's
            // result can post more work.
            return (pool == null || (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()))
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Draws the activity's window into target/NAME.png and returns the picture. */
    public static Bitmap screenshot(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The window must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must exist, relative to the working directory of the run.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
