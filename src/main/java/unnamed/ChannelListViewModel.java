/*
 * Builds the sorted channel list for display and forwards chat client callbacks to LiveData. The
 * constructor asks the chat client to load channels and registers for session and channel events.
 * onRefresh then rebuilds channelSummaries from the repository, latest activity first, with hidden
 * channels left out. Ready and notice callbacks both go into channelToOpen, and error text goes
 * into errorMessage. Most SDK listener methods here have empty bodies.
 */
package unnamed;

import android.app.Application;

import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Message;
import com.twilio.chat.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import androidx.lifecycle.MutableLiveData;

public class ChannelListViewModel
    extends BaseChannelViewModel
    implements ChannelListener, ChatClientListener, ChatClientManager.ChannelEventListener {

    public final MutableLiveData<List<ChannelSummary>> channelSummaries = new MutableLiveData<>();
    public final MutableValue<long[]> channelIds = new MutableValue<>();
    public final MutableValue<String> channelToOpen = new MutableValue<>();

    public ChannelListViewModel(Application appContext) {
        super(appContext);

        // Both listeners registered here are removed in onCleared.
        getChatClient().loadChannels();
        getChatClient().addSessionListener(this);
        getChatClient().addChannelEventListener(this);
    }

    @Override
    public final void onChannelReady(String sid) {
        channelToOpen.setValue(sid);
    }

    @Override
    public final void onChannelNotice(String message) {
        // A notice's text lands in the same value as a channel sid from onChannelReady, so
        // observers receive both through one stream.
        channelToOpen.setValue(message);
    }

    @Override
    public final void onErrorText(String errorMessage) {
        this.errorMessage.setValue(errorMessage);
    }

    @Override
    public void onSynchronizationChanged(Channel channel) {
        new StringBuilder("onSynchronizationChanged() called with: channel = [").append(channel).append("]");

        Channel.SynchronizationStatus status = channel.getSynchronizationStatus();

        boolean isReady = status.equals(Channel.SynchronizationStatus.ALL);
    }

    /**
     * Rebuilds the whole list on each call; nothing is updated in place.
     */
    public final void refreshList() {

        List<ChannelSummary> list = new ArrayList<>();
        for (ChatChannel channel : channelRepository.getChannels()) {

            if (channel.isHidden()) {
                continue;
            }

            // The last message's time takes priority over the channel's update time. A channel
            // updated at 100 whose last message was created at 300 sorts by 300. With no last
            // message and no update date, sortDate is null.
            Date sortDate = channel.getUpdatedDate();
            ChatMessage lastMessage = channel.getLastMessage();

            if (lastMessage != null) {
                sortDate = lastMessage.getCreatedAt();
            }

            ChannelSummary summary = new ChannelSummary();
            summary.channel = channel;
            summary.sortDate = sortDate;

            summary.lastMessage = channel.getLastMessage();
            list.add(summary);
        }

        // Collections.sort is stable, so equal dates keep the repository's order.
        Collections.sort(list, ChannelListViewModel::compareByDate);
        channelSummaries.setValue(list);
    }

    /**
     * Descending order, because o2 is compared against o1. A summary with time 200 sorts before
     * one with 100. Summaries without a date sort after those with one.
     */
    private static int compareByDate(ChannelSummary o1, ChannelSummary o2) {

        Date o2Date = o2.sortDate;
        Date o1Date = o1.sortDate;

        if (o2Date != null && o1Date != null) {
            return o2Date.compareTo(o1Date);
        } else {
            // When both dates are null, Boolean.compare(true, true) returns 0, so the two
            // summaries keep their relative order.
            return Boolean.compare(o1Date == null, o2Date == null);
        }
    }

    @Override
    public final void onCleared() {
        // Listener removal goes through the application's chat client, which is still reachable
        // after the session closes.
        super.onCleared();

        getChatClient().removeSessionListener(this);
        getChatClient().removeChannelEventListener(this);
    }

    public final void createDefaultChannel(long[] ids) {
        // Every channel made this way gets the same fixed name.
        getChatClient().createChannel(ids, "New channel");
    }

    public final void deleteChannel(String channelSid) {
        getChatClient().removeChannel(channelSid);
    }

    @Override
    public final void onRefresh() {
        refreshList();
    }

    /**
     * This and the following SDK callbacks do nothing; the list changes only when onRefresh calls
     * refreshList.
     */
    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onConnectionStateChange(ChatClient.ConnectionState state) {

    }

    @Override
    public void onTokenAboutToExpire() {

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
    public void onTypingStarted(Channel channel, Member member) {

    }

    @Override
    public void onTypingEnded(Channel channel, Member member) {

    }

    /**
     * One row of the list. sortDate is the key refreshList sorts by, and lastMessage is read again
     * from the channel rather than copied from that step.
     */
    public static final class ChannelSummary {

        public ChatChannel channel;
        public Date sortDate;
        public ChatMessage lastMessage;
    }
}
