/*
 * Adds nothing to BaseViewModel; the constructor only passes the application up.
 */
package unnamed;

import android.app.Application;

/**
 * Another name for BaseViewModel.
 */
public abstract class ViewModelBase extends BaseViewModel {

    public ViewModelBase(Application application) {
        super(application);
    }
}
