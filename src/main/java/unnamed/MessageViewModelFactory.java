package unnamed;

import android.app.Application;

public final class MessageViewModelFactory implements la.con {

    private final Application application;
    private final Long startDate;

    public MessageViewModelFactory(Application application, Long startDate) {
        this.application = application;
        this.startDate = startDate;
    }

    /**
     * Ignores modelClass. startDate may be null and is passed on unchanged.
     */
    @Override
    public final kz do__2(Class modelClass) {
        return new SitesViewModel(application, startDate);
    }
}
