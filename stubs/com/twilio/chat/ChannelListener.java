// Stands in for com.twilio.chat.ChannelListener of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

/** Events of one channel, called on the main thread. */
public interface ChannelListener {
    void onMessageAdded(Message message);

    void onMessageUpdated(Message message, Message.UpdateReason updateReason);

    void onMessageDeleted(Message message);

    void onMemberAdded(Member member);

    void onMemberUpdated(Member member, Member.UpdateReason updateReason);

    void onMemberDeleted(Member member);

    void onTypingStarted(Channel channel, Member member);

    void onTypingEnded(Channel channel, Member member);

    void onSynchronizationChanged(Channel channel);
}
