package draredor.lasque.org.camera.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * Closes each stream that is not null; a failure to close is ignored.
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // Keeps going, so one failing close still lets the later streams close.
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
