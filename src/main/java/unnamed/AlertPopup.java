package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert with title, content, positive and negative buttons, or a list of choices.
 */
public class AlertPopup {

    public interface ButtonCallback {
        void onClick(AlertPopup dialog, DialogButton which);
    }

    /**
     * Implemented by a list adapter given to Builder.adapter to hear which row was chosen.
     */
    public interface Selectable {
        void onSelected(AlertPopup dialog, int position);
    }

    private final AlertDialog dialog;
    private final boolean compact;

    private AlertPopup(Builder builder) {
        compact = builder.compact;
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.title != null) alert.setTitle(builder.title);
        if (builder.content != null) alert.setMessage(builder.content);
        if (builder.adapter != null) {
            alert.setAdapter(builder.adapter, (d, position) -> {
                if (builder.adapter instanceof Selectable) ((Selectable) builder.adapter).onSelected(this, position);
            });
        }
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, (d, which) -> {
                if (builder.onPositive != null) builder.onPositive.onClick(this, DialogButton.POSITIVE);
            });
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, (d, which) -> {
                if (builder.onNegative != null) builder.onNegative.onClick(this, DialogButton.NEGATIVE);
            });
        }
        dialog = alert.create();
    }

    public void show() {
        dialog.show();
        // A compact alert is only as wide as its content.
        Window window = dialog.getWindow();
        if (compact && window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private boolean compact;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private ButtonCallback onPositive;
        private ButtonCallback onNegative;
        private ListAdapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder compact() {
            compact = true;
            return this;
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

        public Builder onNegative(ButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder adapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public AlertPopup build() {
            return new AlertPopup(this);
        }

        public AlertPopup show() {
            AlertPopup popup = build();
            popup.show();
            return popup;
        }
    }
}
