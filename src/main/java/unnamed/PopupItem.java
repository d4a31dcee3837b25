package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of a MediaTypeMenu: an icon and a title in the tint colour.
 */
public final class PopupItem {

    final CharSequence title;
    final Drawable icon;
    final int tintColor;

    private PopupItem(Builder builder) {
        title = builder.title;
        icon = builder.icon;
        tintColor = builder.tintColor;
    }

    /**
     * The row to add to a menu.
     */
    public PopupItem create() {
        return this;
    }

    public static final class Builder {

        private final Context context;
        private CharSequence title;
        private Drawable icon;
        /** The title's colour value; 0 keeps the default. */
        public int tintColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public PopupItem build() {
            return new PopupItem(this);
        }
    }
}
