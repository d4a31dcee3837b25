/*
 * Hands ViewModelProvider a ChatChannelViewModel for one application and channel SID.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Builds the view model of one conversation. */
public class ChatChannelViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final String channelSid;

    public ChatChannelViewModelFactory(Application application, String channelSid) {
        this.application = application;
        this.channelSid = channelSid;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Builds the model whatever class is asked for; Class.cast throws ClassCastException if
        // the requested class doesn't accept it.
        return modelClass.cast(new ChatChannelViewModel(application, channelSid));
    }
}
