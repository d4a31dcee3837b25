/*
 * Adds channel, message and member repositories to BaseViewModel. Their initializers run after the
 * super constructor returns, so session is already open when they use it.
 */
package unnamed;

import android.app.Application;

public abstract class BaseChannelViewModel extends BaseViewModel {

    public final ChannelRepository channelRepository = createChannelRepository();
    final MessageRepository messageRepository = createMessageRepository();
    final MemberRepository memberRepository = new MemberRepository(session);

    BaseChannelViewModel(Application application) {
        super(application);
    }
}
