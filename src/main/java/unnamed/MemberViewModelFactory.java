package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class MemberViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final Long userId;

    public MemberViewModelFactory(Application application, Long userId) {
        this.application = application;
        this.userId = userId;
    }

    /**
     * Ignores modelClass. The user id may be null and is passed on unchanged.
     */
    @Override
    public final ViewModel create(Class modelClass) {
        return new UserSitesViewModel(application, userId);
    }
}
