package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options.
 */
public class ImageOptions extends RequestOptions {

    public static ImageOptions defaults() {
        return new ImageOptions();
    }

    /**
     * Choices that ImageTransforms.fromOptions turns into a transformation.
     */
    public static final class Builder {
        public boolean circle;
    }
}
