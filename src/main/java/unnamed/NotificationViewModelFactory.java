package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class NotificationViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final long projectId;

    public NotificationViewModelFactory(Application application, long projectId) {
        this.application = application;
        this.projectId = projectId;
    }

    /**
     * Ignores modelClass and always builds IssueViewModel with the stored project id.
     */
    @Override
    public final ViewModel do__2(Class modelClass) {
        return new IssueViewModel(application, projectId);
    }
}
