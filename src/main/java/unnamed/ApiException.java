package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * An HTTP error reply of the API, with its status code and error body.
 */
public final class ApiException extends Exception {

    private final String errorBody;
    private final Gson gson;

    public ApiException(int code, String message, String errorBody, Gson gson) {
        super("HTTP " + code + " " + message);
        this.errorBody = errorBody;
        this.gson = gson;
    }

    /**
     * The error body parsed as the given type, or null when there is none or it is not JSON.
     */
    public final <T> T getBody(Class<T> type) {
        if (errorBody == null || errorBody.isEmpty()) return null;
        try {
            return gson.fromJson(errorBody, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
