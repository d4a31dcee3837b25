package unnamed;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A dialog with a title and a message, a list of choices or a text field, and up to two buttons.
 */
public class AppDialog {

    public interface ButtonCallback {
        void onClick(AppDialog dialog, DialogButton which);
    }

    public interface InputCallback {
        void onInput(AppDialog dialog, CharSequence input);
    }

    private final AlertDialog dialog;

    private AppDialog(Builder builder) {
        Context context = builder.context;
        AlertDialog.Builder alert = new AlertDialog.Builder(context).setCancelable(builder.cancelable);
        if (builder.title != null) alert.setTitle(builder.title);
        if (builder.content != null) alert.setMessage(builder.content);
        if (builder.adapter != null) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(builder.adapter);
            builder.adapter.setDialog(this);
            alert.setView(list);
        }
        EditText input = null;
        if (builder.inputCallback != null) {
            input = new EditText(context);
            input.setInputType(builder.inputType);
            input.setHint(builder.inputHint);
            input.setText(builder.inputPrefill);
            alert.setView(input);
            if (builder.positiveText == null) builder.positiveText = context.getText(android.R.string.ok);
        }
        final EditText inputField = input;
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, (d, which) -> {
                if (builder.inputCallback != null) builder.inputCallback.onInput(this, inputField.getText());
                if (builder.onPositive != null) builder.onPositive.onClick(this, DialogButton.POSITIVE);
            });
        }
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
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private boolean cancelable;
        private ButtonCallback onPositive;
        private IconListAdapter adapter;
        private int inputType;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        /** Can be closed with back or a tap outside. */
        public Builder applyDefaultTheme() {
            cancelable = true;
            return this;
        }

        public Builder withDefaults() {
            return applyDefaultTheme();
        }

        public Builder title(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder content(int content) {
            this.content = context.getText(content);
            return this;
        }

        public Builder positiveText(int text) {
            positiveText = context.getText(text);
            return this;
        }

        public Builder negativeText(int text) {
            negativeText = context.getText(text);
            return this;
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
