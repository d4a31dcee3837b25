package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;

/**
 * A dialog with a title and a message or a list of options, and up to two buttons.
 */
public class OptionDialog {

    public interface ButtonListener {
        void onClick(OptionDialog dialog, DialogAction which);
    }

    private final AlertDialog dialog;
    private final boolean destructive;

    private OptionDialog(Builder builder) {
        Context context = builder.context;
        destructive = builder.destructive;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if (builder.title != null) alert.setTitle(builder.title);
        if (builder.message != null) alert.setMessage(builder.message);
        if (builder.adapter != null) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(builder.adapter);
            builder.adapter.setDialog(this);
            alert.setView(list);
        }
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, (d, which) -> {
                if (builder.positiveListener != null) builder.positiveListener.onClick(this, DialogAction.POSITIVE);
            });
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, (d, which) -> {
                if (builder.negativeListener != null) builder.negativeListener.onClick(this, DialogAction.NEGATIVE);
            });
        }
        dialog = alert.create();
    }

    /** A destructive dialog's positive button is red. */
    public void show() {
        dialog.show();
        if (destructive) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.chat_destructive));
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private ButtonListener positiveListener;
        private ButtonListener negativeListener;
        private OptionList adapter;
        private boolean destructive;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        /** The positive button deletes or removes something. */
        public Builder setDestructive() {
            destructive = true;
            return this;
        }

        public Builder setPositiveText(int text) {
            positiveText = context.getText(text);
            return this;
        }

        public Builder setNegativeText(int text) {
            negativeText = context.getText(text);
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

        public OptionDialog show() {
            OptionDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
