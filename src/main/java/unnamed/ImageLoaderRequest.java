/*
 * Fixes ImageRequest's resource type to Drawable, so these requests decode images as drawables;
 * the constructor is protected, for subclasses only.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * A drawable request as ImageLoaderProvider hands it out.
 */
public class ImageLoaderRequest extends ImageRequest<Drawable> {

    protected ImageLoaderRequest(Glide glide, RequestManager requestManager, Context context) {
        super(glide, requestManager, Drawable.class, context);
    }
}
