package unnamed;

import android.app.Application;

/**
 * The login screen's view model.
 */
public class LoginViewModelImpl extends BaseScreenViewModel {
    public LoginViewModelImpl(Application application) {
        super(application);
    }
}
