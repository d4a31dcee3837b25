// Stands in for Twilio's Programmable Chat service: channels, members and messages kept in memory for the
// whole process (so two clients of one process see the same channels); listeners are called on the main thread.
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ChatServer {
    static final ChatServer INSTANCE = new ChatServer();
    private static final long TYPING_TIMEOUT_MS = 5000;

    final Handler main = new Handler(Looper.getMainLooper());
    final Map<String, ChannelData> channels = new LinkedHashMap<>();
    final List<ChatClient> clients = new ArrayList<>();
    private final Map<String, Runnable> typingEnds = new HashMap<>();
    private long nextId = 1;

    static final class ChannelData {
        String sid;
        String friendlyName;
        String createdBy;
        String attributes;
        Channel.ChannelType type;
        Date dateUpdated;
        final LinkedHashMap<String, MemberData> members = new LinkedHashMap<>();
        final List<MessageData> messages = new ArrayList<>();
        long nextIndex;
    }

    static final class MemberData {
        String sid;
        String identity;
        Long lastConsumedMessageIndex;
    }

    static final class MessageData {
        String sid;
        String channelSid;
        String author;
        String body;
        String attributes;
        long index;
        Date dateCreated;
    }

    String newSid(String prefix) {
        return String.format(Locale.US, "%s%032x", prefix, nextId++);
    }

    static String copy(JSONObject attributes) {
        return attributes == null ? "{}" : attributes.toString();
    }

    static JSONObject parse(String attributes) {
        try {
            return new JSONObject(attributes);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<ChatClient> clientsOf(ChannelData data) {
        List<ChatClient> result = new ArrayList<>();
        for (ChatClient client : clients) {
            if (data.members.containsKey(client.getMyIdentity())) result.add(client);
        }
        return result;
    }

    private List<ChatClient> clientsOf(String identity) {
        List<ChatClient> result = new ArrayList<>();
        for (ChatClient client : clients) {
            if (client.getMyIdentity().equals(identity)) result.add(client);
        }
        return result;
    }

    ChannelData createChannel(String creator, String friendlyName, Channel.ChannelType type, JSONObject attributes) {
        ChannelData data = new ChannelData();
        data.sid = newSid("CH");
        data.friendlyName = friendlyName;
        data.createdBy = creator;
        data.type = type;
        data.attributes = copy(attributes);
        data.dateUpdated = new Date();
        channels.put(data.sid, data);
        addMember(data, creator);
        return data;
    }

    void addMember(ChannelData data, String identity) {
        if (data.members.containsKey(identity)) return;
        List<ChatClient> before = clientsOf(data);
        MemberData member = new MemberData();
        member.sid = newSid("MB");
        member.identity = identity;
        data.members.put(identity, member);
        data.dateUpdated = new Date();
        for (ChatClient client : before) {
            Channel channel = client.channelFor(data);
            main.post(() -> channel.fire(l -> l.onMemberAdded(new Member(channel, member))));
        }
        for (ChatClient client : clientsOf(identity)) {
            main.post(() -> client.fireClient(l -> l.onChannelJoined(client.channelFor(data))));
        }
    }

    void removeMember(ChannelData data, String identity) {
        MemberData member = data.members.remove(identity);
        if (member == null) return;
        data.dateUpdated = new Date();
        for (ChatClient client : clientsOf(data)) {
            Channel channel = client.channelFor(data);
            main.post(() -> channel.fire(l -> l.onMemberDeleted(new Member(channel, member))));
        }
        for (ChatClient client : clientsOf(identity)) {
            Channel channel = client.forget(data);
            main.post(() -> client.fireClient(l -> l.onChannelDeleted(channel)));
        }
        if (data.members.isEmpty()) channels.remove(data.sid);
    }

    void destroy(ChannelData data) {
        List<ChatClient> members = clientsOf(data);
        channels.remove(data.sid);
        for (ChatClient client : members) {
            Channel channel = client.forget(data);
            main.post(() -> client.fireClient(l -> l.onChannelDeleted(channel)));
        }
    }

    void channelUpdated(ChannelData data, Channel.UpdateReason reason) {
        data.dateUpdated = new Date();
        for (ChatClient client : clientsOf(data)) {
            main.post(() -> client.fireClient(l -> l.onChannelUpdated(client.channelFor(data), reason)));
        }
    }

    MessageData addMessage(ChannelData data, String author, String body, JSONObject attributes) {
        MessageData message = new MessageData();
        message.sid = newSid("IM");
        message.channelSid = data.sid;
        message.author = author;
        message.body = body;
        message.attributes = copy(attributes);
        message.index = data.nextIndex++;
        // Later messages have later times, even within one millisecond.
        long last = data.messages.isEmpty() ? 0 : data.messages.get(data.messages.size() - 1).dateCreated.getTime();
        message.dateCreated = new Date(Math.max(System.currentTimeMillis(), last + 1));
        data.messages.add(message);
        data.dateUpdated = message.dateCreated;
        for (ChatClient client : clientsOf(data)) {
            Channel channel = client.channelFor(data);
            main.post(() -> channel.fire(l -> l.onMessageAdded(new Message(channel, message))));
        }
        // The author has read what they wrote.
        consume(data, author);
        return message;
    }

    void removeMessage(ChannelData data, MessageData message) {
        if (!data.messages.remove(message)) return;
        for (ChatClient client : clientsOf(data)) {
            Channel channel = client.channelFor(data);
            main.post(() -> channel.fire(l -> l.onMessageDeleted(new Message(channel, message))));
        }
    }

    void consume(ChannelData data, String identity) {
        MemberData member = data.members.get(identity);
        if (member == null || data.messages.isEmpty()) return;
        member.lastConsumedMessageIndex = data.messages.get(data.messages.size() - 1).index;
        for (ChatClient client : clientsOf(data)) {
            Channel channel = client.channelFor(data);
            main.post(() -> channel.fire(l -> l.onMemberUpdated(new Member(channel, member),
                    Member.UpdateReason.LAST_CONSUMED_MESSAGE_INDEX)));
        }
    }

    long unconsumedCount(ChannelData data, String identity) {
        MemberData member = data.members.get(identity);
        long count = 0;
        for (MessageData message : data.messages) {
            if (member == null || member.lastConsumedMessageIndex == null || message.index > member.lastConsumedMessageIndex) count++;
        }
        return count;
    }

    /** Others see typing start now and end after five seconds without another call. */
    void typing(ChannelData data, String identity) {
        MemberData member = data.members.get(identity);
        if (member == null) return;
        String key = data.sid + "/" + identity;
        Runnable pending = typingEnds.remove(key);
        if (pending != null) {
            main.removeCallbacks(pending);
        } else {
            for (ChatClient client : clientsOf(data)) {
                if (client.getMyIdentity().equals(identity)) continue;
                Channel channel = client.channelFor(data);
                main.post(() -> channel.fire(l -> l.onTypingStarted(channel, new Member(channel, member))));
            }
        }
        Runnable end = () -> {
            typingEnds.remove(key);
            for (ChatClient client : clientsOf(data)) {
                if (client.getMyIdentity().equals(identity)) continue;
                Channel channel = client.channelFor(data);
                channel.fire(l -> l.onTypingEnded(channel, new Member(channel, member)));
            }
        };
        typingEnds.put(key, end);
        main.postDelayed(end, TYPING_TIMEOUT_MS);
    }
}
