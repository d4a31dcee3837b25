/*
 * A Realm-stored comment whose exposed fields carry the JSON key names Gson uses when reading and
 * writing it. Author, post and text fields have getters only. textTranslation has neither
 * annotation and is the one field this class lets callers change.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A comment on a post, with its author and, once asked for, its translation.
 */
public class Comment extends RealmObject {

    /**
     * Realm primary key: each stored comment needs a distinct id.
     */
    @PrimaryKey
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("issue_id")
    private long issueId;

    @Expose
    @SerializedName("user_id")
    private long userId;

    @Expose
    @SerializedName("user_name")
    private String userName;

    @Expose
    @SerializedName("user_avatar")
    private String userAvatar;

    @Expose
    @SerializedName("text")
    private String text;

    /**
     * Carries no Gson annotations; it is changed here only through setTextTranslation.
     */
    private String textTranslation;

    @Expose
    @SerializedName("lang")
    private String lang;

    @Expose
    @SerializedName("created_at")
    private long createdAt;

    public long getId() {
        return id;
    }

    public long getIssueId() {
        return issueId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getText() {
        return text;
    }

    public String getTextTranslation() {
        return textTranslation;
    }

    public void setTextTranslation(String textTranslation) {
        this.textTranslation = textTranslation;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getLang() {
        return lang;
    }
}
