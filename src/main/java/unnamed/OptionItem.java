package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One option of an OptionList: an icon on a coloured circle and a title. */
public final class OptionItem {
    public final CharSequence title;
    public final Drawable icon;
    public final int iconColor;

    private OptionItem(Builder builder) {
        title = builder.title;
        icon = builder.icon;
        iconColor = builder.iconColor;
    }

    /** The option as an OptionList takes it. */
    public OptionItem toOption() {
        return this;
    }

    public static final class Builder {
        private final Context context;
        private CharSequence title;
        private Drawable icon;
        /** The colour of the circle behind the icon. */
        public int iconColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public OptionItem build() {
            return new OptionItem(this);
        }
    }
}
