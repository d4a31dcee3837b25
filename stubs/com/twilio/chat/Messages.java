// Stands in for com.twilio.chat.Messages of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Messages {
    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    /** Fails while the client is not connected. */
    public void sendMessage(Message.Options options, CallbackListener<Message> listener) {
        ChatClient client = channel.client();
        ChatServer server = client.server();
        server.main.post(() -> {
            if (client.getConnectionState() != ChatClient.ConnectionState.CONNECTED) {
                listener.onError(new ErrorInfo(50000, "Client is not connected"));
                return;
            }
            ChatServer.MessageData message = server.addMessage(channel.data, client.getMyIdentity(), options.body, options.attributes);
            listener.onSuccess(new Message(channel, message));
        });
    }

    /** The newest count messages, oldest first. */
    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        channel.client().server().main.post(() -> {
            List<ChatServer.MessageData> all = channel.data.messages;
            List<Message> result = new ArrayList<>();
            for (int i = Math.max(0, all.size() - count); i < all.size(); i++) {
                result.add(new Message(channel, all.get(i)));
            }
            listener.onSuccess(result);
        });
    }

    public void getMessageByIndex(long index, CallbackListener<Message> listener) {
        channel.client().server().main.post(() -> {
            for (ChatServer.MessageData message : channel.data.messages) {
                if (message.index == index) {
                    listener.onSuccess(new Message(channel, message));
                    return;
                }
            }
            listener.onError(new ErrorInfo(50500, "Message not found"));
        });
    }

    public void removeMessage(Message message, StatusListener listener) {
        ChatServer server = channel.client().server();
        server.main.post(() -> {
            server.removeMessage(channel.data, message.data);
            listener.onSuccess();
        });
    }

    /** Marks every message read by this user and hands back the new unread count. */
    public void setAllMessagesConsumedWithResult(CallbackListener<Long> listener) {
        ChatClient client = channel.client();
        ChatServer server = client.server();
        server.main.post(() -> {
            server.consume(channel.data, client.getMyIdentity());
            listener.onSuccess(server.unconsumedCount(channel.data, client.getMyIdentity()));
        });
    }
}
