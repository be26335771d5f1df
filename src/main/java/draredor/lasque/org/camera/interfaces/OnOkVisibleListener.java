package draredor.lasque.org.camera.interfaces;

/** Told when a pick was made, so the screen can offer its ok button. */
public interface OnOkVisibleListener {
    /**
     * Only shows; this interface has no call to hide the button again.
     */
    void showOkButton();
}
