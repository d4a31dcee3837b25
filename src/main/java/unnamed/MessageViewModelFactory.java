package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class MessageViewModelFactory implements ViewModelProvider.Factory {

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
    public final ViewModel create(Class modelClass) {
        return new SitesViewModel(application, startDate);
    }
}
