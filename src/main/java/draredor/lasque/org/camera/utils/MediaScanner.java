package draredor.lasque.org.camera.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Media Scanner
 *
 */
public class MediaScanner {

    /**
     * scan files
     *
     * @param context Context
     * @param files   scan files
     */
    public static void scanFiles(Context context, File... files) {
        // Each file is scanned with its own call, so one file's path never waits on the rest; an
        // empty array makes no call.
        for (File file : files)
            scanPaths(context, file.getAbsolutePath());
    }

    /**
     * scan paths
     *
     * @param context Context
     * @param paths   scan paths
     */
    public static void scanPaths(Context context, String... paths) {
        // The application context is passed so the scan does not hold on to an activity; both null
        // arguments mean no MIME types are given and no completion callback is made.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
