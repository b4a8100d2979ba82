package app.imagepick.model;

/**
 * One photo or page size: a name, a width and a height, in pixels (type 1) or millimetres
 * (type 2), the same unit codes the "sizeInfo" JSON of PrintIDPhotoActivity uses.
 */
public class PhotoSize {

    /**
     * These codes match the "sizeInfo" JSON units, so keep the two in step.
     */
    public static final int TYPE_PIXELS = 1;
    public static final int TYPE_MILLIMETRES = 2;

    public final String name;
    public final int width;
    public final int height;
    public final int type;

    public PhotoSize(String name, int width, int height, int type) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    /** The size as shown in the lists, e.g. "35 x 45 mm". */
    public String getDimensions() {
        // Any type other than TYPE_PIXELS prints as mm, e.g. "51 x 51 mm".
        return width + " x " + height + (type == TYPE_PIXELS ? " px" : " mm");
    }

    @Override
    public String toString() {
        return name + " (" + getDimensions() + ")";
    }
}
