/*
 * A stored achievement, read from JSON by Gson and kept in Realm under its id. Its four fields map
 * to the JSON keys "id", "name", "image" and "is_earned".
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An achievement and whether the user has earned it.
 */
public class Achievement extends RealmObject {

    /**
     * As the primary key, the id lets copyToRealmOrUpdate match stored rows.
     */
    @PrimaryKey
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image")
    private String imageUrl;

    @Expose
    @SerializedName("is_earned")
    private boolean isEarned;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isEarned() {
        return isEarned;
    }
}
