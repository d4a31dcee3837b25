/*
 * Narrows IconDrawable's chained setters to return IconBuilder, each override calling the parent
 * and returning this. colorRes and paddingDp are not narrowed here, so after them a chain is typed
 * IconDrawable.
 */
package unnamed;

import android.content.Context;

import com.mikepenz.iconics.typeface.IIcon;

/**
 * Another name for IconDrawable.
 */
public class IconBuilder extends IconDrawable {

    public IconBuilder(Context context) {
        super(context);
    }

    @Override
    public IconBuilder icon(IIcon icon) {
        super.icon(icon);
        return this;
    }

    @Override
    public IconBuilder color(int color) {
        super.color(color);
        return this;
    }

    @Override
    public IconBuilder sizeDp(int sizeDp) {
        super.sizeDp(sizeDp);
        return this;
    }
}
