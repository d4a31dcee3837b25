package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The mission a post answers: its status and whether the post won it.
 */
public class MissionInfo extends RealmObject {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("is_winner")
    private boolean win;

    @Expose
    @SerializedName("view_status")
    private String viewStatus;

    public boolean isWin() {
        return win;
    }

    public Event.Status getMissionStatusEnum() {
        return Event.Status.of(viewStatus);
    }
}
