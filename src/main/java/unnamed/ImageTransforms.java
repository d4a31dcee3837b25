/*
 * Static factories for Glide bitmap transformations and for a cross-fade drawable transition.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Glide transformations and transitions.
 */
public final class ImageTransforms {

    private ImageTransforms() {
    }

    public static Transformation<Bitmap> circleCrop() {
        return new CircleCrop();
    }

    public static Transformation<Bitmap> fromOptions(ImageOptions.Builder options) {
        // Example: a builder with circle set to true yields a CircleCrop, and false yields a
        // FitCenter; each call makes a new instance.
        return options.circle ? new CircleCrop() : new FitCenter();
    }

    public static DrawableTransitionOptions withCrossFade() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
