/*
 * Builds an AlertDialog from the options gathered on its Builder and keeps it in the inherited
 * dialog field; the popup itself is passed back to each button callback and list choice. The
 * constructor asks the Builder's alert method for an AlertDialog.Builder and hands it the positive
 * and negative actions wrapped as runnables. It adds the choice list when an adapter was given,
 * then creates the dialog. show displays it and, for a compact popup, then shrinks its window.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert with title, content, positive and negative buttons, or a list of choices.
 */
public class AlertPopup extends DialogBase {

    public interface ButtonCallback {
        void onClick(AlertPopup dialog, DialogButton which);
    }

    /**
     * Implemented by a list adapter given to Builder.adapter to hear which row was chosen.
     */
    public interface Selectable {
        void onSelected(AlertPopup dialog, int position);
    }

    private final boolean compact;

    private AlertPopup(Builder builder) {
        compact = builder.compact;
        // A button whose callback was never set gets null here. The lambdas capture this popup,
        // and its dialog field is set by the time any button can be pressed.
        AlertDialog.Builder alert = builder.alert(null, false, null,
                builder.onPositive == null ? null : () -> builder.onPositive.onClick(this, DialogButton.POSITIVE),
                builder.onNegative == null ? null : () -> builder.onNegative.onClick(this, DialogButton.NEGATIVE));
        if (builder.adapter != null) {
            alert.setAdapter(builder.adapter, (d, position) -> {
                // Taps on rows of an adapter that does not implement Selectable report no choice.
                if (builder.adapter instanceof Selectable) ((Selectable) builder.adapter).onSelected(this, position);
            });
        }
        dialog = alert.create();
    }

    @Override
    public void show() {
        dialog.show();
        // A compact alert is only as wide as its content.
        Window window = dialog.getWindow();
        if (compact && window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder extends ShortSpec<Builder> {
        private boolean compact;
        private ButtonCallback onPositive;
        private ButtonCallback onNegative;
        private ListAdapter adapter;

        public Builder(Context context) {
            super(context, true);
        }

        public Builder compact() {
            compact = true;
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

        /**
         * Builds and shows in one step, returning the shown popup.
         */
        public AlertPopup show() {
            AlertPopup popup = build();
            popup.show();
            return popup;
        }
    }
}
