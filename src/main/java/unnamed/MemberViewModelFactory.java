package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class MemberViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final Long postId;

    public MemberViewModelFactory(Application application, Long postId) {
        this.application = application;
        this.postId = postId;
    }

    /**
     * Ignores modelClass. The post id may be null and is passed on unchanged.
     */
    @Override
    public final ViewModel create(Class modelClass) {
        return new UserSitesViewModel(application, postId);
    }
}
