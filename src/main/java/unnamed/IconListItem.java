/*
 * Holds one choice row's text, icon, icon padding and background colour, fixed once built. The
 * Builder gathers these values, reading text, padding and colour from resources through its
 * context. build copies the builder's fields, so later builder changes do not reach an item
 * already built.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import dk.torvador.app.R;

/**
 * One row of an {@link IconListAdapter}: an icon and a text.
 */
public final class IconListItem {

    public final CharSequence content;
    public final Drawable icon;
    public final int iconPadding;
    public final int backgroundColor;

    IconListItem(Builder builder) {
        content = builder.content;
        icon = builder.icon;
        iconPadding = builder.iconPadding;
        backgroundColor = builder.backgroundColor;
    }

    public static final class Builder {
        private final Context context;
        CharSequence content;
        Drawable icon;
        int iconPadding;
        /** 0 is no background. */
        public int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(int stringRes) {
            // A string resource of 0 sets the text to null instead of looking it up.
            content = stringRes != 0 ? context.getText(stringRes) : null;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder withIconPadding() {
            iconPadding = context.getResources().getDimensionPixelSize(R.dimen.icon_list_icon_padding);
            return this;
        }

        /** Keeps the colour set in backgroundColor, or takes the default one. */
        public Builder withBackground() {
            // 0 counts as unset here, so a colour set before this call is kept; a fully
            // transparent colour, whose value is 0, cannot be kept and is replaced by the default.
            if (backgroundColor == 0) {
                backgroundColor = context.getResources().getColor(R.color.icon_list_background);
            }
            return this;
        }

        public Builder applyDefaults() {
            // Padding first, then background; a backgroundColor set beforehand still wins over the
            // default.
            return withIconPadding().withBackground();
        }

        public IconListItem build() {
            return new IconListItem(this);
        }
    }
}
