package unnamed;

/**
 * How the preview fills its view: cropped to cover it, or whole inside it.
 */
public enum ScaleType {
    CenterCrop,
    CenterInside
}
