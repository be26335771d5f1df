package draredor.lasque.org.camera.interfaces;

import java.util.ArrayList;

import draredor.lasque.org.camera.entity.SelectPhotoEntity;

/** Receives the photos a loader found. */
public interface OnPhotosLoadedListener {
    /**
     * photos is the whole result of the load, passed as one list.
     */
    void onPhotosLoaded(ArrayList<SelectPhotoEntity> photos);
}
