package draredor.lasque.org.camera.crop;

/**
 *  Predefined presets for configuring the crop view.
 *
 */
enum CropPreset {
    /**
     * onCreateView maps each constant to a layout. CUSTOM reuses the rect layout.
     */
    RECT, CIRCULAR, CUSTOMIZED_OVERLAY, MIN_MAX_OVERRIDE, SCALE_CENTER_INSIDE, CUSTOM
}
