/*
 * Wraps Glide's RequestBuilder so that load, placeholder and error return ImageRequest<T> rather
 * than the base builder type. Callers can then keep chaining on this subtype. Each override calls
 * the superclass method and casts the builder it returns.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * A Glide request whose chained calls keep this type.
 */
public class ImageRequest<T> extends RequestBuilder<T> {

    /**
     * Protected, so instances come from subclasses or from code in this package, not from
     * arbitrary callers.
     */
    protected ImageRequest(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequest<T> load(@Nullable Object model) {
        return (ImageRequest<T>) super.load(model);
    }

    @Override
    public ImageRequest<T> load(@Nullable String model) {
        return (ImageRequest<T>) super.load(model);
    }

    @Override
    public ImageRequest<T> placeholder(int resourceId) {
        return (ImageRequest<T>) super.placeholder(resourceId);
    }

    @Override
    public ImageRequest<T> error(int resourceId) {
        return (ImageRequest<T>) super.error(resourceId);
    }
}
