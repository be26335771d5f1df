package draredor.lasque.org.camera.interfaces;

import java.util.LinkedList;

import draredor.lasque.org.camera.entity.SelectPhotoEntity;

/** Told the current picks of a multi-select grid whenever they change. */
public interface MultiSelectListener {
    /**
     * selected holds every current pick, not only the one that changed.
     */
    void onSelectionChanged(LinkedList<SelectPhotoEntity> selected);
}
