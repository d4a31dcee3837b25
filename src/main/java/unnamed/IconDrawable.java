/*
 * Wraps an Iconics drawable so that icon, colour, size and padding calls can be chained and still
 * be typed IconDrawable, which IconBuilder narrows again. Each override calls the parent setter,
 * drops its return value and returns this.
 */
package unnamed;

import android.content.Context;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

/**
 * An Iconics icon drawable whose chained calls keep this type.
 */
public class IconDrawable extends IconicsDrawable {

    public IconDrawable(Context context) {
        super(context);
    }

    @Override
    public IconDrawable icon(IIcon icon) {
        super.icon(icon);
        return this;
    }

    @Override
    public IconDrawable color(int color) {
        super.color(color);
        return this;
    }

    @Override
    public IconDrawable colorRes(int colorResId) {
        super.colorRes(colorResId);
        return this;
    }

    @Override
    public IconDrawable sizeDp(int sizeDp) {
        super.sizeDp(sizeDp);
        return this;
    }

    @Override
    public IconDrawable paddingDp(int paddingDp) {
        super.paddingDp(paddingDp);
        return this;
    }
}
