package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * View model lookup for activities and fragments. A null factory means an AndroidViewModelFactory
 * of the screen's application (not the process-wide one, which keeps the first application it saw).
 */
public class ViewModels {

    protected ViewModels() {
    }

    public static ViewModelProvider of(FragmentActivity activity, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(activity, factory != null ? factory
                : new ViewModelProvider.AndroidViewModelFactory(activity.getApplication()));
    }

    public static ViewModelProvider of(Fragment fragment, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(fragment, factory != null ? factory
                : new ViewModelProvider.AndroidViewModelFactory(fragment.requireActivity().getApplication()));
    }

    public static ViewModelProvider forActivity(FragmentActivity activity, ViewModelProvider.Factory factory) {
        return of(activity, factory);
    }

    public static ViewModelProvider forFragment(Fragment fragment, ViewModelProvider.Factory factory) {
        return of(fragment, factory);
    }

    public static ViewModelProvider with(FragmentActivity activity, ViewModelProvider.Factory factory) {
        return of(activity, factory);
    }
}
