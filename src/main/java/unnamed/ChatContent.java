/*
 * One chat message with a uuid, body text and an optional attachment; the nested Attachment holds
 * the thumbnail and original URLs under thumb_url and original_url.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class ChatContent {

    @Expose
    @SerializedName("uuid")
    public String uuid;

    @Expose
    @SerializedName("body")
    public String body;

    @Expose
    @SerializedName("content")
    public Attachment content;

    public static final class Attachment{

        @Expose
        @SerializedName("thumb_url")
        public String thumbUrl;

        @Expose
        @SerializedName("original_url")
        public String originalUrl;
    }

}
