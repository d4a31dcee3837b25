// Stands in for com.twilio.chat.Members of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Members {
    private final Channel channel;

    Members(Channel channel) {
        this.channel = channel;
    }

    public List<Member> getMembersList() {
        List<Member> result = new ArrayList<>();
        for (ChatServer.MemberData member : channel.data.members.values()) result.add(new Member(channel, member));
        return result;
    }

    public void addByIdentity(String identity, StatusListener listener) {
        ChatServer server = channel.client().server();
        server.main.post(() -> {
            server.addMember(channel.data, identity);
            listener.onSuccess();
        });
    }
}
