package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A message dialog with a positive and a negative button.
 */
public final class Dialogs {

    public interface Callback {
        void onClick(Dialogs dialogs, DialogAction which);
    }

    private final AlertDialog dialog;

    private Dialogs(final Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.messageRes != 0) alert.setMessage(builder.messageRes);
        if (builder.positiveRes != 0) {
            alert.setPositiveButton(builder.positiveRes, (d, which) -> {
                if (builder.onPositive != null) builder.onPositive.onClick(this, DialogAction.POSITIVE);
            });
        }
        if (builder.negativeRes != 0) {
            alert.setNegativeButton(builder.negativeRes, (d, which) -> {
                if (builder.onNegative != null) builder.onNegative.onClick(this, DialogAction.NEGATIVE);
            });
        }
        dialog = alert.create();
    }

    public static final class Builder {
        private final Context context;
        private int messageRes;
        private int positiveRes;
        private int negativeRes;
        private Callback onPositive;
        private Callback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public Builder setPositiveRes(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        public Builder setNegativeRes(int negativeRes) {
            this.negativeRes = negativeRes;
            return this;
        }

        public Builder onPositive(Callback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(Callback callback) {
            onNegative = callback;
            return this;
        }

        public Dialogs show() {
            Dialogs dialogs = new Dialogs(this);
            dialogs.dialog.show();
            return dialogs;
        }
    }
}
