/*
 * Builds toasts and snackbars without showing them; callers still call show.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Makes toasts and snackbars.
 */
public final class ToastFactory {

    private ToastFactory() {
    }

    public static Toast createToast(Context context, String message, int length) {
        return Toast.makeText(context, message, length);
    }

    public static Snackbar createSnackbar(Activity activity, String message, int length) {
        // The snackbar is anchored at the activity's content view, so the activity's layout must
        // already be set.
        return Snackbar.make(activity.findViewById(android.R.id.content), message, length);
    }
}
