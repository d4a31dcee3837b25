// Stands in for com.twilio.chat.Channel of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

public class Channel {

    public enum ChannelType {
        PUBLIC, PRIVATE
    }

    public enum SynchronizationStatus {
        NONE, IDENTIFIER, METADATA, ALL, FAILED
    }

    public enum UpdateReason {
        STATUS, LAST_CONSUMED_MESSAGE_INDEX, UNIQUE_NAME, FRIENDLY_NAME, ATTRIBUTES, LAST_MESSAGE, NOTIFICATION_LEVEL
    }

    private final ChatClient client;
    final ChatServer.ChannelData data;
    private final List<ChannelListener> listeners = new ArrayList<>();

    Channel(ChatClient client, ChatServer.ChannelData data) {
        this.client = client;
        this.data = data;
    }

    ChatClient client() {
        return client;
    }

    public String getSid() {
        return data.sid;
    }

    public String getFriendlyName() {
        return data.friendlyName;
    }

    public JSONObject getAttributes() {
        return ChatServer.parse(data.attributes);
    }

    public String getCreatedBy() {
        return data.createdBy;
    }

    public Date getDateUpdatedAsDate() {
        return data.dateUpdated;
    }

    /** Everything is held in memory, so a channel is always fully synchronized. */
    public SynchronizationStatus getSynchronizationStatus() {
        return SynchronizationStatus.ALL;
    }

    public Messages getMessages() {
        return new Messages(this);
    }

    public Members getMembers() {
        return new Members(this);
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    public void typing() {
        client.server().typing(data, client.getMyIdentity());
    }

    public void getUnconsumedMessagesCount(CallbackListener<Long> listener) {
        ChatServer server = client.server();
        server.main.post(() -> listener.onSuccess(server.unconsumedCount(data, client.getMyIdentity())));
    }

    public void setFriendlyName(String friendlyName, StatusListener listener) {
        ChatServer server = client.server();
        server.main.post(() -> {
            data.friendlyName = friendlyName;
            server.channelUpdated(data, UpdateReason.FRIENDLY_NAME);
            listener.onSuccess();
        });
    }

    public void setAttributes(JSONObject attributes, StatusListener listener) {
        ChatServer server = client.server();
        server.main.post(() -> {
            data.attributes = ChatServer.copy(attributes);
            server.channelUpdated(data, UpdateReason.ATTRIBUTES);
            listener.onSuccess();
        });
    }

    public void leave(StatusListener listener) {
        ChatServer server = client.server();
        server.main.post(() -> {
            server.removeMember(data, client.getMyIdentity());
            listener.onSuccess();
        });
    }

    public void destroy(StatusListener listener) {
        ChatServer server = client.server();
        server.main.post(() -> {
            server.destroy(data);
            listener.onSuccess();
        });
    }

    void fire(Consumer<ChannelListener> event) {
        for (ChannelListener listener : new ArrayList<>(listeners)) event.accept(listener);
    }
}
