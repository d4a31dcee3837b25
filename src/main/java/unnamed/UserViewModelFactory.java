/*
 * Holds an Application and a primitive post id so a ViewModelProvider can build a
 * ContentsViewModel that needs both as constructor arguments; the id is a long, so it is never
 * null.
 */
package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class UserViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final long postId;

    public UserViewModelFactory(Application application, long postId) {
        this.application = application;
        this.postId = postId;
    }

    /**
     * Ignores modelClass and always builds ContentsViewModel with the stored post id.
     */
    @Override
    public final ViewModel create(Class modelClass) {
        return new ContentsViewModel(application, postId);
    }
}
