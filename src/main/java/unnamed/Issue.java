/*
 * Issue record as received in JSON: text, status, counters, timestamps, author, tagged users,
 * mission info, contents and permissions. Primitive fields fall back to 0 or false when their key
 * is missing, while object and list fields stay null.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Issue {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("lang")
    public String lang;

    @Expose
    @SerializedName("likes_count")
    public long likesCount;

    @Expose
    @SerializedName("comments_count")
    public long commentsCount;

    @Expose
    @SerializedName("is_ready")
    public boolean ready;

    @Expose
    @SerializedName("is_liked")
    public boolean liked;

    @Expose
    @SerializedName("priority")
    public long priority;

    @Expose
    @SerializedName("created_at")
    public long createdAt;

    @Expose
    @SerializedName("updated_at")
    public long updatedAt;

    @Expose
    @SerializedName("last_likes")
    public List<ChannelMessage> lastLikes;

    /**
     * The author is typed as ChannelMessage, the same type used for the last likes and tagged
     * users.
     */
    @Expose
    @SerializedName("user")
    public ChannelMessage user;

    @Expose
    @SerializedName("mission_info")
    public MissionInfo missionInfo;

    @Expose
    @SerializedName("contents")
    public List<Content> contents;

    @Expose
    @SerializedName("permissions")
    public Permissions permissions;

    @Expose
    @SerializedName("tagged_users")
    public List<ChannelMessage> taggedUsers;
}
