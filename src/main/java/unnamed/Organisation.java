/*
 * Stores an organisation with its sites as a Realm row that Gson also fills from the JSON keys id,
 * name and sites.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A group of sites.
 */
public class Organisation extends RealmObject {

    @PrimaryKey
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The JSON key sites lands in userSites, which getUserSites returns as is.
     */
    @Expose
    @SerializedName("sites")
    private RealmList<Site> userSites;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RealmList<Site> getUserSites() {
        return userSites;
    }
}
