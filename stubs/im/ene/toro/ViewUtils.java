// Stands in for Toro's view helper (im.ene.toro), which is not served.
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * True while the view is attached, shown and at least partly on screen.
     */
    public static boolean isViewShown(View view) {
        return view.isAttachedToWindow() && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
