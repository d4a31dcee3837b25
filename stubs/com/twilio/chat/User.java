// Stands in for com.twilio.chat.User of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

/** A chat user; only its update reasons are used here. */
public class User {

    public enum UpdateReason {
        FRIENDLY_NAME, ATTRIBUTES, REACHABILITY_ONLINE, REACHABILITY_NOTIFIABLE
    }
}
