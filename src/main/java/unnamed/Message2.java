/*
 * Message with its channel sid, author and body; the chatSid field reads the chanel_sid key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class Message2 {

    @Expose
    @SerializedName("chanel_sid")
    public String chatSid;

    @Expose
    @SerializedName("user")
    public ChannelMessage user;

    @Expose
    @SerializedName("body")
    public String body;
}
