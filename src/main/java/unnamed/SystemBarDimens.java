/*
 * Looks up the pixel heights of the system bars from platform resources and the theme.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Heights of the system status bar and of the action bar, in pixels.
 */
public final class SystemBarDimens {

    private SystemBarDimens() {
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimen is looked up by name; when it is not found the identifier is 0 and
        // the height is reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getToolbarHeight(Context context) {
        // Read from the context's theme with 0 as fallback; the TypedArray is recycled once the
        // value is read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return height;
    }
}
