/*
 * Holds an Application and a primitive post id so a ViewModelProvider can build an IssueViewModel
 * that needs both. Because the cast to T is unchecked, asking for another class fails with
 * ClassCastException at the caller, not inside create.
 */
package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class NotificationViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final long postId;

    public NotificationViewModelFactory(Application application, long postId) {
        this.application = application;
        this.postId = postId;
    }

    /**
     * Ignores modelClass and always builds IssueViewModel with the stored post id.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new IssueViewModel(application, postId);
    }
}
