// Stands in for com.twilio.chat.StatusListener of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

/** Outcome of an asynchronous call without a value, delivered on the main thread. */
public abstract class StatusListener {

    public abstract void onSuccess();

    public void onError(ErrorInfo errorInfo) {
    }
}
