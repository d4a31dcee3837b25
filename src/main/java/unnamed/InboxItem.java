package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of the own user's activity inbox, kept in the local store.
 */
public class InboxItem extends RealmObject {

    @PrimaryKey
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("text")
    private String text;

    /**
     * InboxViewModel sorts on this field by the name "createdAt".
     */
    @Expose
    @SerializedName("created_at")
    private long createdAt;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
