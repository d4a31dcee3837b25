// Stands in for com.twilio.chat.Member of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

public class Member {

    public enum UpdateReason {
        LAST_CONSUMED_MESSAGE_INDEX, LAST_CONSUMPTION_TIMESTAMP, ATTRIBUTES
    }

    private final Channel channel;
    private final ChatServer.MemberData data;

    Member(Channel channel, ChatServer.MemberData data) {
        this.channel = channel;
        this.data = data;
    }

    public String getSid() {
        return data.sid;
    }

    public String getIdentity() {
        return data.identity;
    }

    /** Null until the member has read a message. */
    public Long getLastConsumedMessageIndex() {
        return data.lastConsumedMessageIndex;
    }

    public Channel getChannel() {
        return channel;
    }
}
