/*
 * Realm entity for one user level, read from JSON by Gson. Each field is filled from the key given
 * in its SerializedName annotation, such as xp_limit for xpLimit. The primary key is id, so saving
 * a level whose id is already stored replaces the stored one.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user level (also a trophy): its number, the points it takes and its badge.
 */
public class Level extends RealmObject {

    @PrimaryKey
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("level")
    private long level;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("xp_limit")
    private long xpLimit;

    @Expose
    @SerializedName("image")
    private String image;

    public String getName() {
        return name;
    }

    public long getXpLimit() {
        return xpLimit;
    }

    public String getImage() {
        return image;
    }
}
