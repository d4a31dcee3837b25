package unnamed;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The app's dialog fragment base over androidx DialogFragment.
 */
public abstract class BaseDialogLike extends DialogFragment {

    public final FragmentActivity getHostActivity() {
        return getActivity();
    }
}
