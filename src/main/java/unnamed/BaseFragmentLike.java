package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The app's fragment base over androidx Fragment.
 */
public abstract class BaseFragmentLike extends Fragment {

    public final FragmentActivity getHostActivity() {
        return getActivity();
    }
}
