package unnamed;

import android.content.Context;

/**
 * A dialog with a title and a message, a list of choices or a text field, and up to two buttons.
 */
public class AppDialog extends DialogBase {

    public interface ButtonCallback {
        void onClick(AppDialog dialog, DialogButton which);
    }

    public interface InputCallback {
        void onInput(AppDialog dialog, CharSequence input);
    }

    private AppDialog(Builder builder) {
        if (builder.adapter != null) builder.adapter.setDialog(this);
        dialog = builder.alert(builder.adapter, true,
                builder.inputCallback == null ? null : input -> builder.inputCallback.onInput(this, input),
                builder.onPositive == null ? null : () -> builder.onPositive.onClick(this, DialogButton.POSITIVE),
                null).create();
    }

    public static class Builder extends ShortSpec<Builder> {
        private ButtonCallback onPositive;
        private IconListAdapter adapter;
        private InputCallback inputCallback;

        public Builder(Context context) {
            super(context, false);
        }

        /** Can be closed with back or a tap outside. */
        public Builder applyDefaultTheme() {
            cancelable = true;
            return this;
        }

        public Builder withDefaults() {
            return applyDefaultTheme();
        }

        public Builder onPositive(ButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onConfirm(ButtonCallback callback) {
            return onPositive(callback);
        }

        /** The rows to choose from; a choice goes to the adapter's callback. */
        public Builder adapter(IconListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /** An InputType value for the text field. */
        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /** A text field prefilled with prefill; its text goes to callback on the positive button. */
        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public AppDialog build() {
            return new AppDialog(this);
        }

        public AppDialog show() {
            AppDialog dialog = build();
            dialog.show();
            return dialog;
        }

        public AppDialog buildAndShow() {
            return show();
        }
    }
}
