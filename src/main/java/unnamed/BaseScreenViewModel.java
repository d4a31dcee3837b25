/*
 * Adds no behaviour; construction is passed straight to LoginViewModel.
 */
package unnamed;

import android.app.Application;

public class BaseScreenViewModel extends LoginViewModel {
    public BaseScreenViewModel(Application application) {
        super(application);
    }
}
