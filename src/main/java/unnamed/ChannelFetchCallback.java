package unnamed;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;

/**
 * Tells the other members that this user is typing, once the channel is fetched.
 */
public class ChannelFetchCallback extends CallbackListener<Channel> {
    private final ChatClientManager manager;

    public ChannelFetchCallback(ChatClientManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Channel channel) {
        channel.typing();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        manager.notifyError(errorInfo.getMessage());
    }
}
