/*
 * Backs one open chat channel. It exposes a snapshot of its stored and pending messages, the
 * member list, the channel, the connection state and who is typing as LiveData. Chat client events
 * arrive through onEvent, which maps each event to a set of reloads and an optional sync request.
 * Sending text or images and deleting messages are passed to the chat client. The sendPending
 * flag, set by requestSync, gates the syncs that events ask for. The listeners added in the
 * constructor are removed in onCleared.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Message;
import com.twilio.chat.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.lifecycle.MutableLiveData;
import io.realm.RealmResults;
import io.realm.Sort;

public class ChatChannelViewModel
    extends BaseChannelViewModel
    implements ChannelListener, ChatClientListener, ChatClientManager.ChatSessionListener {

    private final String channelSid;

    public final MutableLiveData<ChannelSnapshot> snapshot = new MutableLiveData<>();
    public final MutableLiveData<List<ChannelMessage>> members = new MutableLiveData<>();

    public final MutableValue<Boolean> showProgress = new MutableValue<>();
    public final MutableValue<Boolean> scrollToBottom = new MutableValue<>();
    public final MutableLiveData<ChatChannel> channel = new MutableLiveData<>();
    public final MutableLiveData<ChatClient.ConnectionState> connectionState = new MutableLiveData<>();
    public final MutableLiveData<List<ChannelMessage>> typingUsers = new MutableLiveData<>();
    public final MutableValue<Boolean> channelRemoved = new MutableValue<>();

    @SuppressLint("UseSparseArrays")
    private final Map<Long, ChannelMessage> typingUsersById = new HashMap<>();

    /**
     * False until requestSync is called, and nothing in this class sets it back to false, so after
     * the first call every ADDED, DELETED or JOINED event triggers a sync.
     */
    public boolean sendPending;

    public ChatChannelViewModel(Application application, String channelSid) {
        super(application);

        // The channel is registered with the chat client before the listeners for it are added.
        getChatClient().registerChannel(channelSid);
        this.channelSid = channelSid;

        ChatClientManager chatClient = getChatClient();
        // chatClient.client is read only when isConnected is true; otherwise the state starts as
        // DISCONNECTED.
        connectionState.setValue(
            !chatClient.isConnected()
                ? ChatClient.ConnectionState.DISCONNECTED
                : chatClient.client.getConnectionState()
        );

        // Both listeners added here are removed again in onCleared. Adding a listener without removing
        // it there keeps this model reachable after it is cleared.
        getChatClient().addChannelListener(channelSid, this);
        getChatClient().addSessionListener(this);

        // The first load scrolls to the bottom and stores isLocal as false; event-driven reloads
        // pass the opposite pair.
        loadSnapshot(true, false);
        loadMembers();
        loadChannel();
    }

    private void loadMembers() {

        ChatChannel chatChannel = channelRepository.getChannel(channelSid);
        if (chatChannel != null) {
            // This fills members, not typingUsers. Within this class, typingUsers is set only by
            // onUserStartedTyping and onUserStoppedTyping.
            members.setValue(chatChannel.getUsers(true));
        }
    }

    private void loadChannel() {
        // There is no null check, so observers receive null when the repository has no channel for
        // this sid.
        channel.setValue(channelRepository.getChannel(channelSid));
    }

    public final void unhideChannel() {
        getChatClient().unhideChannel(channelSid);
    }

    private void loadSnapshot(boolean scrollToBottom, boolean resetMarkers) {

        // Newest message first, by createdAt.
        RealmResults<ChatMessage> chatMessages = messageRepository.where()
            .equalTo("chatChannel.sid", channelSid)
            .sort("createdAt", Sort.DESCENDING)
            .findAll();

        // Pending messages use the same channel filter but no sort, so their order is the query's
        // default.
        RealmResults<PendingMessage> pendingMessages = memberRepository.where()
            .equalTo("chatChannel.sid", channelSid)
            .findAll();

        // resetMarkers is stored in the snapshot's isLocal field.
        ChannelSnapshot snapshot = new ChannelSnapshot(
            chatMessages,
            pendingMessages,
            resetMarkers
        );

        this.snapshot.setValue(snapshot);

        if (scrollToBottom) {
            // Only ever set to true here; a false argument leaves the previous value untouched.
            this.scrollToBottom.setValue(true);
        }
    }

    public final void sendMessage(String text) {

        // Null or empty texts return without contacting the client.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Text and image go through the same queue, with the unused argument passed as null.
        getChatClient().queueMessage(channelSid, text, null);
    }

    public final void sendImage(Uri imageUri) {
        // No check is made on imageUri, so a null Uri is queued as is.
        getChatClient().queueMessage(channelSid, null, imageUri);
    }

    @Override
    public final void onCleared() {
        // The session closes first. The chat client still comes from the application, so both
        // listeners are removed afterwards.
        super.onCleared();

        getChatClient().removeChannelListener(channelSid, this);
        getChatClient().removeSessionListener(this);
    }

    @Override
    public void onChannelUpdated(Channel channel, Channel.UpdateReason updateReason) {

    }

    @Override
    public void onMemberAdded(Member member) {

    }

    @Override
    public void onMemberUpdated(Member member, Member.UpdateReason updateReason) {

    }

    @Override
    public void onMemberDeleted(Member member) {

    }

    @Override
    public void onMessageAdded(Message message) {

    }

    @Override
    public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {

    }

    @Override
    public void onMessageDeleted(Message message) {

    }

    @Override
    public void onChannelJoined(Channel channel) {

    }

    @Override
    public void onChannelInvited(Channel channel) {

    }

    @Override
    public void onChannelAdded(Channel channel) {

    }

    @Override
    public void onChannelDeleted(Channel channel) {

    }

    @Override
    public void onChannelSynchronizationChange(Channel channel) {

    }

    @Override
    public void onError(ErrorInfo errorInfo) {

    }

    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {

    }

    @Override
    public void onUserSubscribed(User user) {

    }

    @Override
    public void onUserUnsubscribed(User user) {

    }

    @Override
    public void onClientSynchronization(ChatClient.SynchronizationStatus synchronizationStatus) {

    }

    @Override
    public void onConnectionStateChange(ChatClient.ConnectionState state) {
        // LiveData setValue requires the main thread, so this relies on the callback arriving
        // there.
        connectionState.setValue(state);
    }

    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onTokenAboutToExpire() {

    }

    @Override
    public void onNotificationSubscribed() {

    }

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {

    }

    @Override
    public void onNewMessageNotification(String s, String s1, long l) {

    }

    @Override
    public void onAddedToChannelNotification(String s) {

    }

    @Override
    public void onInvitedToChannelNotification(String s) {

    }

    @Override
    public void onRemovedFromChannelNotification(String s) {

    }

    @Override
    public void onSynchronizationChanged(Channel channel) {

    }

    @Override
    public void onTypingStarted(Channel channel, Member member) {

    }

    @Override
    public void onTypingEnded(Channel channel, Member member) {

    }

    @Override
    public final void onEvent(String sid, int event) {

        boolean loadSnapshot = false;
        boolean loadMembers = false;
        boolean loadChannel = false;
        boolean requestSync = false;

        // event values are 1-based
        EventType type = EventType.values()[event - 1];
        // Event 1 maps to values()[0]. Event 0 or an out-of-range value throws
        // ArrayIndexOutOfBoundsException. Unlisted types leave every flag false, so nothing
        // happens.
        switch (type) {

            // A new channel shows progress, reloads messages and asks for a sync if one is
            // pending.
            case ADDED:
                showProgress.setValue(true);
                loadSnapshot = true;
                requestSync = true;
                break;

            case UPDATED:
                loadSnapshot = true;
                break;

            case DELETED:
                loadSnapshot = true;
                requestSync = true;
                break;

            case INVITED:
                loadSnapshot = true;
                break;

            // Joining is the broadest case: progress, members, channel, messages and a gated sync.
            case JOINED:
                showProgress.setValue(true);
                loadMembers = true;
                loadChannel = true;
                loadSnapshot = true;
                requestSync = true;
                break;

            case LEFT:
                loadChannel = true;
                break;

            case SYNCHRONIZED:
                loadChannel = true;
                break;

            // A new message reloads both members and the message snapshot, without progress or a
            // sync.
            case MESSAGE_ADDED:
                loadMembers = true;
                loadSnapshot = true;

                break;

            case MESSAGE_UPDATED:
                loadMembers = true;
                break;

            case MESSAGE_DELETED:
                loadMembers = true;
                break;

        }

        // Reload order is messages, then members, then channel. Each reload publishes at most once
        // per event, even when several cases would ask for it.
        if (loadSnapshot) {
            this.loadSnapshot(false, true);
        }

        if (loadMembers) {
            this.loadMembers();
        }

        if (loadChannel) {
            this.loadChannel();
        }

        // The sync uses the sid from the event, not this model's channelSid; with sendPending
        // false the request is dropped.
        if (requestSync && sendPending) {
            getChatClient().requestSync(sid);
        }
    }

    @Override
    public final void onUserStartedTyping(ChannelMessage user) {
        // Keyed by id, so a user who starts typing again replaces the earlier entry instead of
        // being added twice. The list is rebuilt from HashMap values, so it is not ordered by id
        // or time.
        typingUsersById.put(user.getId(), user);
        typingUsers.setValue(new ArrayList<>(typingUsersById.values()));
    }

    @Override
    public final void onUserStoppedTyping(ChannelMessage user) {
        // Removing an id that is not present is harmless, but the list is still republished.
        typingUsersById.remove(user.getId());
        typingUsers.setValue(new ArrayList<>(typingUsersById.values()));
    }

    @Override
    public final void onChannelRemoved() {
        channelRemoved.setValue(true);
    }

    public final void deleteMessage(String messageSid, String messageUuid) {
        getChatClient().deleteMessage(messageSid, messageUuid);
    }

    public final void requestSync() {
        // Set before the request, so later qualifying events also trigger syncs.
        sendPending = true;
        getChatClient().requestSync(channelSid);
    }

    /**
     * Immutable holder for one load. The two lists are the RealmResults from loadSnapshot, so they
     * stay tied to session.
     */
    public static final class ChannelSnapshot {

        public final List<ChatMessage> messages;
        public final List<PendingMessage> pendingMessages;
        public final boolean isLocal;

        ChannelSnapshot(List<ChatMessage> messages, List<PendingMessage> pendingMessages, boolean isLocal) {
            this.messages = messages;
            this.pendingMessages = pendingMessages;
            this.isLocal = isLocal;
        }
    }
}
