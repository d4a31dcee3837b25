/*
 * Builds and shows a dialog from a Builder, which collects an optional row adapter and positive
 * and negative button callbacks. The private constructor hands these to the builder's alert call
 * and keeps the created dialog. Each callback is wrapped so that it receives this dialog and the
 * button that was pressed.
 */
package unnamed;

import android.content.Context;

/**
 * A dialog that offers either a list of choices or a question with two buttons.
 */
public class ChoiceDialog extends DialogBase {

    public interface ButtonCallback {
        void onClick(ChoiceDialog dialog, ButtonAction which);
    }

    private ChoiceDialog(Builder builder) {
        // The adapter is given this dialog before the alert is built, so a tap on a row can pass
        // the dialog on.
        if (builder.adapter != null) builder.adapter.setDialog(this);
        // An unset callback passes null to alert instead of a wrapper.
        dialog = builder.alert(builder.adapter, false, null,
                builder.onPositive == null ? null : () -> builder.onPositive.onClick(this, ButtonAction.POSITIVE),
                builder.onNegative == null ? null : () -> builder.onNegative.onClick(this, ButtonAction.NEGATIVE))
                .create();
    }

    public static class Builder extends ShortSpec<Builder> {
        private IconListAdapter adapter;
        private ButtonCallback onPositive;
        private ButtonCallback onNegative;

        public Builder(Context context) {
            super(context, true);
        }

        /**
         * The choices; a tap on one reaches the adapter's callback with this dialog.
         */
        public Builder adapter(IconListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /**
         * Each call builds a new dialog and returns it already shown.
         */
        public ChoiceDialog show() {
            ChoiceDialog dialog = new ChoiceDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
