package unnamed;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Starts Glide requests tied to a context's or a view's lifecycle. Until load() is called the
 * request has no model, so it shows its placeholder.
 */
public final class ImageLoaderProvider {

    private ImageLoaderProvider() {
    }

    public static ImageRequests with(Context context) {
        return create(Glide.with(context), context);
    }

    public static ImageRequests with(View view) {
        return create(Glide.with(view), view.getContext());
    }

    public static ImageRequests get(Context context) {
        return with(context);
    }

    private static ImageRequests create(RequestManager requestManager, Context context) {
        ImageRequests request = new ImageRequests(Glide.get(context), requestManager, context);
        request.load((Object) null);
        return request;
    }
}
