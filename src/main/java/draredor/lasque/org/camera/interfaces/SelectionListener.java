package draredor.lasque.org.camera.interfaces;

import java.util.LinkedList;

import draredor.lasque.org.camera.entity.SelectPhotoEntity;

/** Told the whole ordered selection whenever a pick is added or removed. */
public interface SelectionListener {
    /**
     * selected is the whole selection after the change, in pick order.
     */
    void onSelectionChanged(LinkedList<SelectPhotoEntity> selected);
}
