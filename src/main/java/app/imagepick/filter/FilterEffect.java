package app.imagepick.filter;

/**
 * The effects {@link com.scanlibrary.filters.ImageFilterView} can apply; NONE leaves the image
 * unchanged.
 */
public enum FilterEffect {
    /**
     * Keep NONE; it is the only constant that changes nothing.
     */
    NONE,
    MAGIC_SCAN,
    AUTO_FIX,
    BRIGHTNESS,
    LIGHTEN,
    BLACK_WHITE,
    POSTERIZE,
    SATURATE,
    SHARPEN,
    GRAY_SCALE,
    NEGATIVE
}
