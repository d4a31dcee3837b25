/*
 * Request body with one last_message value stored as a primitive long.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class LastMessageRequest {

    @Expose
    @SerializedName("last_message")
    public long lastMessage;
}
