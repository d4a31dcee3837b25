package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of a choice list: an icon and a text on a background colour.
 */
public final class ChoiceItem {

    final CharSequence content;
    final Drawable icon;
    final int backgroundColor;
    final boolean padded;

    private ChoiceItem(Builder builder) {
        content = builder.content;
        icon = builder.icon;
        backgroundColor = builder.backgroundColor;
        padded = builder.padded;
    }

    public static final class Builder {

        private final Context context;
        private CharSequence content;
        private Drawable icon;
        private boolean padded;
        /** A colour value (not a resource id); 0 leaves the row transparent. */
        public int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(int content) {
            this.content = context.getText(content);
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** Spaces the icon from the text. */
        public Builder padded() {
            padded = true;
            return this;
        }

        public ChoiceItem build() {
            return new ChoiceItem(this);
        }
    }
}
