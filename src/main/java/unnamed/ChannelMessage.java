/*
 * Stored and JSON-mapped user record: Gson reads only the exposed fields, from the keys their
 * SerializedName gives, and Realm keys rows by id, so no two share an id.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A short user (table "ShortUser"): chat members, authors, likers and leaderboard rows.
 */
public class ChannelMessage extends RealmObject {

    @PrimaryKey
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("avatar")
    private String avatar;

    /**
     * Read from points and month_points; no getter here exposes either count.
     */
    @Expose
    @SerializedName("points")
    private long points;

    @Expose
    @SerializedName("month_points")
    private long monthPoints;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
