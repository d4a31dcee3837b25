/*
 * Builds a confirmation dialog through a Builder whose setters fill the fields passed to the
 * inherited alert call. Many setters are aliases that forward to one another. The private
 * constructor wraps the input and positive callbacks so that each receives this dialog, and it
 * passes null for the adapter and for the negative callback. build and create only construct the
 * dialog; show constructs it and also shows it.
 */
package unnamed;

import android.content.Context;

/**
 * A confirmation dialog: title, message or a text input, and up to three buttons.
 */
public class ConfirmDialog extends DialogBase {

    public interface Callback {
        void onClick(ConfirmDialog dialog, DialogAction action);
    }

    public interface InputCallback {
        void onInput(ConfirmDialog dialog, CharSequence input);
    }

    private ConfirmDialog(Builder builder) {
        // No negative callback is passed, so a negative button shown here runs none of this
        // class's callbacks. The input wrapper receives the typed text.
        dialog = builder.alert(null, false,
                builder.inputCallback == null ? null : input -> builder.inputCallback.onInput(this, input),
                builder.positiveCallback == null ? null
                        : () -> builder.positiveCallback.onClick(this, DialogAction.POSITIVE),
                null).create();
    }

    public static class Builder extends SetterSpec<Builder> {
        private Callback positiveCallback;
        private InputCallback inputCallback;

        public Builder(Context context) {
            // cancelable stays as the base builder sets it until withDefaults or cancelable sets
            // it to true.
            super(context, false);
        }

        /** Cancelable, with OK and Cancel buttons. */
        public Builder withDefaults() {
            cancelable = true;
            // The button labels come from the platform's OK and Cancel strings, not from app
            // resources.
            positiveText = context.getText(android.R.string.ok);
            negativeText = context.getText(android.R.string.cancel);
            return this;
        }

        public Builder cancelable() {
            cancelable = true;
            return this;
        }

        public Builder setCancelable() {
            return cancelable();
        }

        public Builder setTitleRes(int title) {
            return setTitle(title);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessageRes(int message) {
            return setMessage(message);
        }

        public Builder positiveText(int text) {
            return setPositiveText(text);
        }

        public Builder setPositiveRes(int text) {
            return setPositiveText(text);
        }

        public Builder neutralText(int text) {
            // Only the neutral label is set here directly; the positive and negative setters
            // forward to SetterSpec's setters.
            neutralText = context.getText(text);
            return this;
        }

        public Builder negativeText(int text) {
            return setNegativeText(text);
        }

        public Builder setNegativeRes(int text) {
            return setNegativeText(text);
        }

        public Builder setPositiveCallback(Callback callback) {
            positiveCallback = callback;
            return this;
        }

        public Builder setConfirmListener(Callback callback) {
            return setPositiveCallback(callback);
        }

        public Builder setPositiveAction(Callback callback) {
            return setPositiveCallback(callback);
        }

        /** A text field prefilled with prefill; its text goes to callback on the positive button. */
        public Builder setInput(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        /**
         * Each call creates a new, unshown dialog from the builder's current fields.
         */
        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }

        public ConfirmDialog create() {
            return build();
        }

        public ConfirmDialog show() {
            // Builds a fresh dialog on every call and returns it already shown.
            ConfirmDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
