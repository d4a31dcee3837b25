// Stands in for com.twilio.chat.Message of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

import org.json.JSONObject;

import java.util.Date;

public class Message {

    public enum UpdateReason {
        BODY, ATTRIBUTES
    }

    public static Options options() {
        return new Options();
    }

    public static class Options {
        String body;
        JSONObject attributes;

        Options() {
        }

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        public Options withAttributes(JSONObject attributes) {
            this.attributes = attributes;
            return this;
        }
    }

    private final Channel channel;
    final ChatServer.MessageData data;

    Message(Channel channel, ChatServer.MessageData data) {
        this.channel = channel;
        this.data = data;
    }

    public String getSid() {
        return data.sid;
    }

    public String getChannelSid() {
        return data.channelSid;
    }

    public String getAuthor() {
        return data.author;
    }

    public String getMessageBody() {
        return data.body;
    }

    public long getMessageIndex() {
        return data.index;
    }

    public Date getDateCreatedAsDate() {
        return data.dateCreated;
    }

    public JSONObject getAttributes() {
        return ChatServer.parse(data.attributes);
    }

    public Channel getChannel() {
        return channel;
    }
}
