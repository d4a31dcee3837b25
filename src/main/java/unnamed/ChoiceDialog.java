package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A dialog that offers either a list of choices or a question with two buttons.
 */
public class ChoiceDialog {

    public interface ButtonCallback {
        void onClick(ChoiceDialog dialog, ButtonAction which);
    }

    private final AlertDialog dialog;

    private ChoiceDialog(Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.title != 0) alert.setTitle(builder.title);
        if (builder.content != 0) alert.setMessage(builder.content);
        if (builder.adapter != null) {
            RecyclerView list = new RecyclerView(builder.context);
            list.setLayoutManager(new LinearLayoutManager(builder.context));
            list.setAdapter(builder.adapter);
            builder.adapter.setDialog(this);
            alert.setView(list);
        }
        if (builder.positiveText != 0) {
            alert.setPositiveButton(builder.positiveText, (d, w) -> {
                if (builder.onPositive != null) builder.onPositive.onClick(this, ButtonAction.POSITIVE);
            });
        }
        if (builder.negativeText != 0) {
            alert.setNegativeButton(builder.negativeText, (d, w) -> {
                if (builder.onNegative != null) builder.onNegative.onClick(this, ButtonAction.NEGATIVE);
            });
        }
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
        private int title;
        private int content;
        private int positiveText;
        private int negativeText;
        private IconListAdapter adapter;
        private ButtonCallback onPositive;
        private ButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder content(int content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int text) {
            this.negativeText = text;
            return this;
        }

        /**
         * The choices; a tap on one reaches the adapter's callback with this dialog.
         */
        public Builder adapter(IconListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public ChoiceDialog show() {
            ChoiceDialog dialog = new ChoiceDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
