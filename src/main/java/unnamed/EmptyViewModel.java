/*
 * Abstract view model that only passes the Application through to BaseViewModel.
 */
package unnamed;

import android.app.Application;

public abstract class EmptyViewModel extends BaseViewModel {
    public EmptyViewModel(Application application) {
        super(application);
    }
}
