/*
 * Shows an alert with a title, an optional list of options and up to two buttons. The Builder
 * collects the settings, and create passes them to the private constructor, which builds the
 * platform dialog through the inherited alert method. Each button listener is wrapped so it
 * receives this OptionDialog and which button fired. A destructive dialog recolours its positive
 * button once shown.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import dk.torvador.app.R;

/**
 * A dialog with a title and a message or a list of options, and up to two buttons.
 */
public class OptionDialog extends DialogBase {

    public interface ButtonListener {
        void onClick(OptionDialog dialog, DialogAction which);
    }

    private final boolean destructive;

    private OptionDialog(Builder builder) {
        destructive = builder.destructive;
        // Runs before the dialog is built so the option list's click handler already holds this
        // dialog; otherwise its callback would get null.
        if (builder.adapter != null) builder.adapter.setDialog(this);
        // A button with no listener passes null to alert instead of a wrapped action.
        dialog = builder.alert(builder.adapter, false, null,
                builder.positiveListener == null ? null
                        : () -> builder.positiveListener.onClick(this, DialogAction.POSITIVE),
                builder.negativeListener == null ? null
                        : () -> builder.negativeListener.onClick(this, DialogAction.NEGATIVE)).create();
    }

    /** A destructive dialog's positive button is red. */
    @Override
    public void show() {
        dialog.show();
        // The colour is set after show because the dialog creates its buttons only when first
        // shown; before that getButton gives null.
        if (destructive) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.chat_destructive));
        }
    }

    public static class Builder extends SetterSpec<Builder> {
        private ButtonListener positiveListener;
        private ButtonListener negativeListener;
        private OptionList adapter;
        private boolean destructive;

        public Builder(Context context) {
            super(context, true);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The positive button deletes or removes something. */
        public Builder setDestructive() {
            destructive = true;
            return this;
        }

        public Builder setPositiveListener(ButtonListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(ButtonListener listener) {
            negativeListener = listener;
            return this;
        }

        /** The options to choose from; a choice goes to the list's callback. */
        public Builder setAdapter(OptionList adapter) {
            this.adapter = adapter;
            return this;
        }

        public OptionDialog create() {
            return new OptionDialog(this);
        }

        /**
         * Same as create followed by show, returning the shown dialog so the caller can dismiss
         * it.
         */
        public OptionDialog show() {
            OptionDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
