/*
 * Passes a user id array and a name straight to the chat client to create a channel; nothing is
 * observed or returned.
 */
package unnamed;

import android.app.Application;

public class ChannelCreateViewModel extends BaseViewModel {

    public ChannelCreateViewModel(Application application) {
        super(application);
    }

    public final void createChannel(long[] userId, String name) {
        getChatClient().createChannel(userId, name);
    }
}
