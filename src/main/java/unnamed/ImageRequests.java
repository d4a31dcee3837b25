/*
 * Subclass of ImageLoaderRequest that adds nothing; its package-private constructor passes Glide,
 * the request manager and the context straight through.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Another name for ImageLoaderRequest.
 */
public class ImageRequests extends ImageLoaderRequest {

    ImageRequests(Glide glide, RequestManager requestManager, Context context) {
        super(glide, requestManager, context);
    }
}
