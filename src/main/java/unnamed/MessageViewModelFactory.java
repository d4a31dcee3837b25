/*
 * Lets a ViewModelProvider build a SitesViewModel that needs constructor arguments. The
 * application and a mission id, which may be null, are fixed when the factory is made.
 */
package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class MessageViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final Long missionId;

    public MessageViewModelFactory(Application application, Long missionId) {
        this.application = application;
        this.missionId = missionId;
    }

    /**
     * Ignores modelClass. missionId may be null and is passed on unchanged.
     */
    @Override
    public final ViewModel create(Class modelClass) {
        return new SitesViewModel(application, missionId);
    }
}
