package unnamed;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Consumer;

/**
 * What the app's dialogs share: the AlertDialog they show, and the builder it is built from.
 */
abstract class DialogBase {

    AlertDialog dialog;

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The title, message, text field and button texts of a dialog; those left null are left out.
     */
    abstract static class Spec<B extends Spec<B>> {
        final Context context;
        CharSequence title;
        CharSequence message;
        CharSequence positiveText;
        CharSequence neutralText;
        CharSequence negativeText;
        boolean cancelable;
        int inputType;
        CharSequence inputHint;
        CharSequence inputPrefill;
        /** The text field, once alert has built it. */
        EditText input;

        Spec(Context context, boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
        }

        @SuppressWarnings("unchecked")
        B self() {
            return (B) this;
        }

        /**
         * An AlertDialog of these parts, with rows as its list. A non-null onInput adds a text
         * field whose text goes to onInput on the positive button, before onPositive; a typed one
         * gets inputType, and is closed with OK unless another positive text is set. A null
         * onPositive or onNegative only closes.
         */
        AlertDialog.Builder alert(RecyclerView.Adapter<?> rows, boolean typed, Consumer<CharSequence> onInput,
                                  Runnable onPositive, Runnable onNegative) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context).setCancelable(cancelable);
            if (title != null) alert.setTitle(title);
            if (message != null) alert.setMessage(message);
            if (rows != null) {
                RecyclerView list = new RecyclerView(context);
                list.setLayoutManager(new LinearLayoutManager(context));
                list.setAdapter(rows);
                alert.setView(list);
            }
            if (onInput != null) {
                input = new EditText(context);
                if (typed) input.setInputType(inputType);
                input.setHint(inputHint);
                input.setText(inputPrefill);
                alert.setView(input);
                if (typed && positiveText == null) positiveText = context.getText(android.R.string.ok);
            }
            if (positiveText != null) {
                alert.setPositiveButton(positiveText, (d, which) -> {
                    if (onInput != null) onInput.accept(input.getText());
                    if (onPositive != null) onPositive.run();
                });
            }
            if (neutralText != null) alert.setNeutralButton(neutralText, null);
            if (negativeText != null) {
                alert.setNegativeButton(negativeText, onNegative == null ? null : (d, which) -> onNegative.run());
            }
            return alert;
        }
    }

    /** A builder whose setters are title, content, positiveText and negativeText. */
    abstract static class ShortSpec<B extends ShortSpec<B>> extends Spec<B> {

        ShortSpec(Context context, boolean cancelable) {
            super(context, cancelable);
        }

        public B title(int title) {
            this.title = context.getText(title);
            return self();
        }

        public B content(int content) {
            message = context.getText(content);
            return self();
        }

        public B positiveText(int text) {
            positiveText = context.getText(text);
            return self();
        }

        public B negativeText(int text) {
            negativeText = context.getText(text);
            return self();
        }
    }

    /** A builder whose setters are setTitle, setMessage, setPositiveText and setNegativeText. */
    abstract static class SetterSpec<B extends SetterSpec<B>> extends Spec<B> {

        SetterSpec(Context context, boolean cancelable) {
            super(context, cancelable);
        }

        public B setTitle(int title) {
            this.title = context.getText(title);
            return self();
        }

        public B setMessage(int message) {
            this.message = context.getText(message);
            return self();
        }

        public B setPositiveText(int text) {
            positiveText = context.getText(text);
            return self();
        }

        public B setNegativeText(int text) {
            negativeText = context.getText(text);
            return self();
        }
    }
}
