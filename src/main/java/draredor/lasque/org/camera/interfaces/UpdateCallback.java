package draredor.lasque.org.camera.interfaces;

/** Told by a view when something happened that its owner should follow (a touch, for one). */
public interface UpdateCallback {
    /**
     * Carries no data, so the owner looks up the new state itself.
     */
    void update();
}
