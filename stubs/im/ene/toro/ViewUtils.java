// Stands in for Toro's view helper (im.ene.toro), which is not served.
package im.ene.toro;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * True while the view is attached to a window and shown (it and its parents visible), laid out
     * or not yet.
     */
    public static boolean isViewShown(View view) {
        return view.isAttachedToWindow() && view.isShown();
    }
}
