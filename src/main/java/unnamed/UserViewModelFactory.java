package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class UserViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final long userId;

    public UserViewModelFactory(Application application, long userId) {
        this.application = application;
        this.userId = userId;
    }

    /**
     * Ignores modelClass and always builds ContentsViewModel with the stored user id.
     */
    @Override
    public final ViewModel create(Class modelClass) {
        return new ContentsViewModel(application, userId);
    }
}
