// Stands in for com.twilio.chat.CallbackListener of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

/** Result of an asynchronous call, delivered on the main thread. */
public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
    }
}
