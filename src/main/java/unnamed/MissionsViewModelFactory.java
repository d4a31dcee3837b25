package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the mission feed of one status tab. A null status gives a feed without a status filter.
 */
public final class MissionsViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final Event.Status status;

    public MissionsViewModelFactory(Application application, Event.Status status) {
        this.application = application;
        this.status = status;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ItemListViewModel(application, status);
    }
}
