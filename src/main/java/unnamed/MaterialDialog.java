/*
 * Builds an AlertDialog through inherited helpers. The Builder collects a title, button callbacks,
 * an optional media-type menu and a text input, and show constructs and displays the dialog in one
 * step. The constructor wraps each set callback in a lambda that passes this dialog and the
 * matching DialogAction, and passes null for each unset one. A menu turns the alert into a list
 * whose picks go to the menu's select method. With alwaysCallInputCallback, the input callback
 * also runs after every edit.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with a title and either a message with buttons, a text input, or a media type menu.
 */
public final class MaterialDialog extends DialogBase {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private MaterialDialog(Builder builder) {
        // The lambdas capture this dialog object, so they can hand it to the callbacks even though
        // the AlertDialog is only created at the end of the constructor.
        AlertDialog.Builder alert = builder.alert(null, true,
                builder.inputCallback == null ? null : input -> builder.inputCallback.onInput(this, input),
                builder.onPositive == null ? null : () -> builder.onPositive.onClick(this, DialogAction.POSITIVE),
                builder.onNegative == null ? null : () -> builder.onNegative.onClick(this, DialogAction.NEGATIVE));
        if (builder.menu != null) {
            alert.setAdapter(builder.menu, (d, which) -> builder.menu.select(this, which));
        }
        if (builder.inputCallback != null && builder.alwaysCallInputCallback) {
            builder.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Passes the Editable itself, which keeps changing as the user types, so a
                    // callback that keeps it must copy the text.
                    builder.inputCallback.onInput(MaterialDialog.this, s);
                }
            });
        }
        // The AlertDialog is kept in the inherited dialog field.
        dialog = alert.create();
    }

    public static final class Builder extends ShortSpec<Builder> {

        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private MediaTypeMenu menu;
        private InputCallback inputCallback;
        private boolean alwaysCallInputCallback;

        public Builder(Context context) {
            super(context, true);
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder adapter(MediaTypeMenu menu) {
            this.menu = menu;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /** The input callback hears every change of the text, not only OK. */
        public Builder alwaysCallInputCallback() {
            alwaysCallInputCallback = true;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current settings, so calling show twice
         * creates and shows two dialogs.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
