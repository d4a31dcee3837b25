/*
 * Carries an Application, a channel sid and an owner id into a ViewModelProvider, which calls
 * create to build the model from them.
 */
package unnamed;

import android.app.Application;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public final class ChannelViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final String channelSid;
    private final long ownerId;

    public ChannelViewModelFactory(Application application, String channelSid, long ownerId) {
        this.application = application;
        this.channelSid = channelSid;
        this.ownerId = ownerId;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        // modelClass is ignored; every call builds a new LoginViewModel2 from the three stored
        // values.
        return new LoginViewModel2(application, channelSid, ownerId);
    }
}
