package app.imagepick.crop;

/**
 * The corner of the crop quadrilateral that a drag in
 * {@link com.scanlibrary.cropper.CropOverlayView} moves.
 */
public enum CropHandle {
    /**
     * One constant per corner of the quadrilateral; there is no edge or centre handle.
     */
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
