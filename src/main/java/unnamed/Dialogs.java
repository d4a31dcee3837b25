/*
 * A message dialog made through Builder. Builder.show creates a Dialogs, whose constructor builds
 * the AlertDialog from the builder's texts, and then shows it. Each callback receives this dialog
 * and the matching DialogAction. A button with no callback only closes the dialog.
 */
package unnamed;

import android.content.Context;

/**
 * A message dialog with a positive and a negative button.
 */
public final class Dialogs extends DialogBase {

    public interface Callback {
        void onClick(Dialogs dialogs, DialogAction which);
    }

    private Dialogs(final Builder builder) {
        // The lambdas capture this, so a callback gets this Dialogs instance even though the
        // lambdas are made before the constructor finishes.
        dialog = builder.alert(null, false, null,
                builder.onPositive == null ? null : () -> builder.onPositive.onClick(this, DialogAction.POSITIVE),
                builder.onNegative == null ? null : () -> builder.onNegative.onClick(this, DialogAction.NEGATIVE))
                .create();
    }

    public static final class Builder extends SetterSpec<Builder> {
        private Callback onPositive;
        private Callback onNegative;

        public Builder(Context context) {
            super(context, true);
        }

        /**
         * The three ...Res setters only forward to SetterSpec's setters of the same text.
         */
        public Builder setMessageRes(int messageRes) {
            return setMessage(messageRes);
        }

        public Builder setPositiveRes(int positiveRes) {
            return setPositiveText(positiveRes);
        }

        public Builder setNegativeRes(int negativeRes) {
            return setNegativeText(negativeRes);
        }

        public Builder onPositive(Callback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(Callback callback) {
            onNegative = callback;
            return this;
        }

        public Dialogs show() {
            Dialogs dialogs = new Dialogs(this);
            dialogs.show();
            return dialogs;
        }
    }
}
