/*
 * Builder packs every setting into the fragment's argument bundle, and onViewCreated reads them
 * back to fill the views. Each text view hides when its text is empty. The host activity may add
 * its own view through CustomIntentHandler. Both buttons end in finish, which reports a result
 * code and the builder's extras to the host when the host implements DialogResultListener, and
 * then dismisses.
 */
package dk.torvador.app.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import dk.torvador.app.R;

import unnamed.BaseDialogFragment;

/**
 * A dialog with a title, an optional image, description and message, an optional view from the
 * host, a main button that shares the link if there is one, and an optional negative button.
 * The host hears the outcome through DialogResultListener: RESULT_OK for the main button,
 * RESULT_CANCELED for the negative one.
 */
public class ShareDialog extends BaseDialogFragment {

    public interface DialogResultListener {
        /**
         * resultCode is Activity.RESULT_OK or Activity.RESULT_CANCELED. extras is the builder's
         * bundle as given, which may be null.
         */
        void onDialogResult(int resultCode, Bundle extras);
    }

    /**
     * Adds no methods. finish checks only DialogResultListener, so a host implementing this
     * receives both results.
     */
    public interface Callback extends DialogResultListener {
    }

    /**
     * Adds no methods either. A host implementing it also gets RESULT_OK from the main button,
     * since finish tests only the parent interface.
     */
    public interface NegativeCallback extends DialogResultListener {
    }

    /**
     * Lets the host put its own view into the dialog, built from the builder's extras.
     */
    public interface CustomIntentHandler {
        /**
         * Never gets null: the dialog passes an empty bundle when the builder had no extras.
         * Returning null adds no view.
         */
        View createCustomView(Bundle extras);
    }

    /**
     * Bundle keys shared by build, which writes them, and onViewCreated, which reads them. Both
     * sides must use these constants.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String DESCRIPTION = "description";
    private static final String BUTTON_TEXT = "button_text";
    private static final String NEGATIVE_TEXT = "negative_text";
    private static final String LINK = "link";
    private static final String IMAGE = "image";
    private static final String SHOW_IMAGE = "show_image";
    private static final String EXTRAS = "extras";

    @BindView(R.id.shareRootFrameLayout) FrameLayout shareRootFrameLayout;
    @BindView(R.id.shareTitleTextView) TextView shareTitleTextView;
    @BindView(R.id.shareImageView) ImageView shareImageView;
    @BindView(R.id.shareDescriptionTextView) TextView shareDescriptionTextView;
    @BindView(R.id.shareMessageTextView) TextView shareMessageTextView;
    @BindView(R.id.shareCustomFrameLayout) FrameLayout shareCustomFrameLayout;
    @BindView(R.id.shareNegativeTextView) TextView shareNegativeTextView;
    @BindView(R.id.shareButtonTextView) TextView shareButtonTextView;

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_share;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws if the dialog has no arguments, so it has to be given them, as build does.
        final Bundle args = requireArguments();
        showText(shareTitleTextView, args.getString(TITLE));
        showText(shareDescriptionTextView, args.getString(DESCRIPTION));
        showText(shareMessageTextView, args.getString(MESSAGE));
        // The buttons go through showText too, so an empty buttonText or negativeText hides that
        // button.
        showText(shareButtonTextView, args.getString(BUTTON_TEXT));
        showText(shareNegativeTextView, args.getString(NEGATIVE_TEXT));

        final Uri image = args.getParcelable(IMAGE);
        // The image shows only when showImage is true and a URI was given. Either one missing
        // removes the view.
        if (args.getBoolean(SHOW_IMAGE) && image != null) {
            // Glide.with(this) ties the load to the fragment's lifecycle.
            Glide.with(this).load(image).into(shareImageView);
        } else {
            shareImageView.setVisibility(View.GONE);
        }

        final Bundle extras = args.getBundle(EXTRAS);
        if (getActivity() instanceof CustomIntentHandler) {
            // The custom view is built on each onViewCreated and added to the frame.
            final View custom = ((CustomIntentHandler) getActivity()).createCustomView(extras != null ? extras : new Bundle());
            if (custom != null) shareCustomFrameLayout.addView(custom);
        }

        // The link is read when the button is clicked. The same extras bundle goes to the host as
        // in the negative case.
        shareButtonTextView.setOnClickListener(v -> onButtonClicked(args.getString(LINK), extras));
        shareNegativeTextView.setOnClickListener(v -> finish(Activity.RESULT_CANCELED, extras));
        // Tapping the dimmed area outside the card closes a cancelable dialog.
        shareRootFrameLayout.setOnClickListener(v -> {
            // Follows Builder.cancelable. When it is false, a tap outside does nothing and the
            // host gets no result.
            if (isCancelable()) dismissAllowingStateLoss();
        });
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        // Null and empty both hide the view; any other text shows it.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void onButtonClicked(String link, Bundle extras) {
        // The share sheet opens only for a non-empty link. RESULT_OK is reported even when there
        // is no link.
        if (!TextUtils.isEmpty(link)) {
            final Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, link);
            // The chooser uses the main button's text as its title, and it is started before the
            // dialog is dismissed.
            startActivity(Intent.createChooser(send, shareButtonTextView.getText()));
        }
        finish(Activity.RESULT_OK, extras);
    }

    private void finish(int resultCode, Bundle extras) {
        // A host that does not implement the listener gets no result, and the dialog still
        // dismisses.
        if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onDialogResult(resultCode, extras);
        }
        // Dismissing while allowing state loss avoids the exception a plain dismiss throws after
        // the host has saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * Unset fields stay at their defaults: null texts and image, and false for showImage and
     * cancelable. So a dialog is not cancelable unless cancelable is set.
     */
    public static final class Builder {
        public String title;
        public String message;
        public String description;
        public String buttonText;
        public String negativeText;
        public String link;
        public Uri image;
        public boolean showImage;
        public boolean cancelable;
        public Bundle extras;

        public ShareDialog build() {
            final Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            args.putString(DESCRIPTION, description);
            args.putString(BUTTON_TEXT, buttonText);
            args.putString(NEGATIVE_TEXT, negativeText);
            args.putString(LINK, link);
            // A null image is stored as null, and onViewCreated then hides the image view.
            args.putParcelable(IMAGE, image);
            args.putBoolean(SHOW_IMAGE, showImage);
            args.putBundle(EXTRAS, extras);
            final ShareDialog dialog = new ShareDialog();
            dialog.setArguments(args);
            // The fragment's flag is what isCancelable later returns to the outside-tap listener.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
