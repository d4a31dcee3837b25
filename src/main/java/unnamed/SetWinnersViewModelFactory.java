/*
 * Supplies a BulkActionViewModel with the application and the mission id it needs.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the view model that submits the winners of one mission.
 */
public final class SetWinnersViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final long missionId;

    public SetWinnersViewModelFactory(Application application, long missionId) {
        this.application = application;
        this.missionId = missionId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The cast is unchecked: whatever class is asked for, a BulkActionViewModel comes back, so
        // callers must ask for that type or one of its supertypes.
        return (T) new BulkActionViewModel(application, missionId);
    }
}
