package unnamed;

import android.app.Application;

public final class NotificationViewModelFactory implements la.con {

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
    public final kz do__2(Class modelClass) {
        return new IssueViewModel(application, projectId);
    }
}
