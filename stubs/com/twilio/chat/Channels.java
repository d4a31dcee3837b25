// Stands in for com.twilio.chat.Channels of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Channels {
    private final ChatClient client;

    Channels(ChatClient client) {
        this.client = client;
    }

    public void getChannel(String channelSid, CallbackListener<Channel> listener) {
        ChatServer server = client.server();
        server.main.post(() -> {
            ChatServer.ChannelData data = server.channels.get(channelSid);
            if (data != null && data.members.containsKey(client.getMyIdentity())) {
                listener.onSuccess(client.channelFor(data));
            } else {
                listener.onError(new ErrorInfo(50300, "Channel not found"));
            }
        });
    }

    /** Channels this user is a member of. */
    public List<Channel> getSubscribedChannels() {
        List<Channel> result = new ArrayList<>();
        for (ChatServer.ChannelData data : client.server().channels.values()) {
            if (data.members.containsKey(client.getMyIdentity())) result.add(client.channelFor(data));
        }
        return result;
    }

    public ChannelBuilder channelBuilder() {
        return new ChannelBuilder();
    }

    public class ChannelBuilder {
        private String friendlyName;
        private Channel.ChannelType type = Channel.ChannelType.PUBLIC;
        private JSONObject attributes;

        public ChannelBuilder withFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public ChannelBuilder withType(Channel.ChannelType type) {
            this.type = type;
            return this;
        }

        public ChannelBuilder withAttributes(JSONObject attributes) {
            this.attributes = attributes;
            return this;
        }

        /** The creator is the channel's first member. */
        public void build(CallbackListener<Channel> listener) {
            ChatServer server = client.server();
            server.main.post(() -> {
                ChatServer.ChannelData data = server.createChannel(client.getMyIdentity(), friendlyName, type, attributes);
                listener.onSuccess(client.channelFor(data));
            });
        }
    }
}
