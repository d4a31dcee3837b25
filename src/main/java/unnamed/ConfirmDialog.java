package unnamed;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * A confirmation dialog: title, message or a text input, and up to three buttons.
 */
public class ConfirmDialog {

    public interface Callback {
        void onClick(ConfirmDialog dialog, DialogAction action);
    }

    public interface InputCallback {
        void onInput(ConfirmDialog dialog, CharSequence input);
    }

    private final AlertDialog dialog;

    private ConfirmDialog(Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.title != null) alert.setTitle(builder.title);
        if (builder.message != null) alert.setMessage(builder.message);
        final EditText input;
        if (builder.inputCallback != null) {
            input = new EditText(builder.context);
            input.setHint(builder.inputHint);
            input.setText(builder.inputPrefill);
            alert.setView(input);
        } else {
            input = null;
        }
        alert.setCancelable(builder.cancelable);
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, (d, which) -> {
                if (builder.inputCallback != null) builder.inputCallback.onInput(this, input.getText());
                if (builder.positiveCallback != null) builder.positiveCallback.onClick(this, DialogAction.POSITIVE);
            });
        }
        if (builder.neutralText != null) alert.setNeutralButton(builder.neutralText, null);
        if (builder.negativeText != null) alert.setNegativeButton(builder.negativeText, null);
        dialog = alert.create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence neutralText;
        private CharSequence negativeText;
        private boolean cancelable;
        private Callback positiveCallback;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        /** Cancelable, with OK and Cancel buttons. */
        public Builder withDefaults() {
            cancelable = true;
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

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitleRes(int title) {
            return setTitle(title);
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessageRes(int message) {
            return setMessage(message);
        }

        public Builder setPositiveText(int text) {
            positiveText = context.getText(text);
            return this;
        }

        public Builder positiveText(int text) {
            return setPositiveText(text);
        }

        public Builder setPositiveRes(int text) {
            return setPositiveText(text);
        }

        public Builder neutralText(int text) {
            neutralText = context.getText(text);
            return this;
        }

        public Builder setNegativeText(int text) {
            negativeText = context.getText(text);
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

        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }

        public ConfirmDialog create() {
            return build();
        }

        public ConfirmDialog show() {
            ConfirmDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
