// Stands in for com.twilio.chat.ChatClient of Twilio Programmable Chat (not served; needs Twilio's servers).
// Works against the in-memory ChatServer of this process.
package com.twilio.chat;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class ChatClient {

    public enum ConnectionState {
        CONNECTING, CONNECTED, DISCONNECTED, DENIED, FATAL_ERROR
    }

    public enum SynchronizationStatus {
        STARTED, CHANNELS_COMPLETED, COMPLETED, FAILED
    }

    public static class Properties {
        private Properties() {
        }

        public static class Builder {
            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    private final ChatServer server = ChatServer.INSTANCE;
    private final String identity;
    private final Map<String, Channel> channelObjects = new HashMap<>();
    private final Channels channels = new Channels(this);
    private ChatClientListener listener;
    private ConnectionState connectionState = ConnectionState.CONNECTING;

    private ChatClient(String identity) {
        this.identity = identity;
    }

    /**
     * The identity is read from the access token's grants (a JWT, as Twilio issues them). The
     * client reports success once connected, then connection and synchronization to its listener.
     */
    public static void create(Context context, String accessToken, Properties properties, CallbackListener<ChatClient> listener) {
        ChatServer server = ChatServer.INSTANCE;
        String identity = identityOf(accessToken);
        if (identity == null) {
            server.main.post(() -> listener.onError(new ErrorInfo(20101, "Invalid Access Token")));
            return;
        }
        ChatClient client = new ChatClient(identity);
        server.clients.add(client);
        server.main.post(() -> {
            client.connectionState = ConnectionState.CONNECTED;
            listener.onSuccess(client);
        });
        server.main.post(() -> {
            client.fireClient(l -> l.onConnectionStateChange(ConnectionState.CONNECTED));
            client.fireClient(l -> l.onClientSynchronization(SynchronizationStatus.COMPLETED));
        });
    }

    private static String identityOf(String token) {
        try {
            String[] parts = token.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, "UTF-8")).getJSONObject("grants").getString("identity");
        } catch (Exception e) {
            return null;
        }
    }

    public void setListener(ChatClientListener listener) {
        this.listener = listener;
    }

    public Channels getChannels() {
        return channels;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public String getMyIdentity() {
        return identity;
    }

    /** Disconnects; this client gets no more events. */
    public void shutdown() {
        server.clients.remove(this);
        connectionState = ConnectionState.DISCONNECTED;
        fireClient(l -> l.onConnectionStateChange(ConnectionState.DISCONNECTED));
    }

    ChatServer server() {
        return server;
    }

    Channel channelFor(ChatServer.ChannelData data) {
        Channel channel = channelObjects.get(data.sid);
        if (channel == null) {
            channel = new Channel(this, data);
            channelObjects.put(data.sid, channel);
        }
        return channel;
    }

    /** The channel object for the last event about a channel this client lost. */
    Channel forget(ChatServer.ChannelData data) {
        Channel channel = channelFor(data);
        channelObjects.remove(data.sid);
        return channel;
    }

    void fireClient(Consumer<ChatClientListener> event) {
        if (listener != null) event.accept(listener);
    }
}
