/*
 * Holds one notification as Gson reads it from the server's JSON: each field takes the value under
 * the key in its SerializedName, and the type string picks a Type constant. The object and
 * subjects fields take whatever O and S the caller's type token names, so one class serves every
 * kind. Read through the raw class, Gson would fill them with its own generic values instead.
 * Nothing here sets the fields after reading, and the getters just return them.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A notification as the server sends it: what happened (type), to what (object) and by whom or
 * what (subjects). O and S are the object's and the subjects' types for its type.
 */
public class Notification<O, S> {

    /**
     * Each constant's SerializedName is the exact string the server sends; a string that matches
     * none leaves type null instead of failing the read.
     */
    public enum Type {
        @SerializedName("issue_registered") ISSUE_REGISTERED,
        @SerializedName("issue_skipped") ISSUE_SKIPPED,
        @SerializedName("issue_fix") ISSUE_FIX,
        @SerializedName("comment_mention_event") COMMENT_MENTION_EVENT,
        @SerializedName("comment") COMMENT,
        @SerializedName("like") LIKE,
        @SerializedName("mention") MENTION,
        @SerializedName("mission_launch") MISSION_LAUNCH,
        @SerializedName("mission_winner") MISSION_WINNER
    }

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("type")
    private Type type;

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("is_viewed")
    private boolean viewed;

    @Expose
    @SerializedName("created_at")
    private long createdAt;

    @Expose
    @SerializedName("updated_at")
    private long updatedAt;

    @Expose
    @SerializedName("object")
    private O object;

    @Expose
    @SerializedName("subjects")
    private List<S> subjects;

    public long getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public boolean isViewed() {
        return viewed;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public O getObject() {
        return object;
    }

    public List<S> getSubjects() {
        return subjects;
    }
}
