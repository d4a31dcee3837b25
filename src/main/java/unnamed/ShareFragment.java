/*
 * Builds a non-cancelable dialog whose view is a spinner centred in a frame. In onStart it
 * stretches the dialog window over the whole screen with a transparent background, so the screen
 * behind stays visible while touches land on the dialog.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The loading overlay: a spinner over the whole screen that blocks touches until dismissed.
 */
public class ShareFragment extends BaseDialogLike {

    public static ShareFragment newInstance() {
        final ShareFragment fragment = new ShareFragment();
        // Back presses and outside taps do not close it; only a dismiss call does.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(new ProgressBar(inflater.getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Either the dialog or its window may be null; in that case the size and background are
        // left unchanged.
        final Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void dismiss(boolean allowStateLoss) {
        // Pass true when the state may already be saved, since a plain dismiss then throws.
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
