package draredor.lasque.org.camera.interfaces;

import java.io.File;

/** The outcome of a file that is written off the caller's path, reported on the UI thread. */
public interface FileCallback {
    /**
     * Gets the written file; onError gets the failure instead.
     */
    void onSuccess(File file);

    void onError(Exception e);
}
