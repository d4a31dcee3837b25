/*
 * A stored record of one user's three totals (issues, comments, likes), filled by Gson from JSON
 * keys of the same names and read only through getters.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * How many posts, comments and likes a user has.
 */
public class Counters extends RealmObject {

    @Expose
    @SerializedName("issues")
    private long issues;

    @Expose
    @SerializedName("comments")
    private long comments;

    @Expose
    @SerializedName("likes")
    private long likes;

    public long getIssues() {
        return issues;
    }

    public long getComments() {
        return comments;
    }

    public long getLikes() {
        return likes;
    }
}
