package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One like of a post: who liked it and when. Stored by post (issue) id.
 */
public class IssueComment extends RealmObject {

    @PrimaryKey
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("issue_id")
    public long issueId;

    @Expose
    @SerializedName("user_id")
    public long userId;

    @Expose
    @SerializedName("user_name")
    public String userName;

    @Expose
    @SerializedName("user_avatar")
    public String userAvatar;

    @Expose
    @SerializedName("created_at")
    public long createdAt;

    public long getId() {
        return id;
    }
}
