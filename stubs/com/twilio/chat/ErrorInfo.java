// Stands in for com.twilio.chat.ErrorInfo of Twilio Programmable Chat (not served; needs Twilio's servers).
package com.twilio.chat;

public class ErrorInfo {
    private final int code;
    private final String message;

    ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
