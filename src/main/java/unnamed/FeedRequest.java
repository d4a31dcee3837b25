package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * Body of a post feed request: an optional status, the site ids to filter by, the paging cursor
 * and, for one user's feed, the user id.
 */
public class FeedRequest {

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("missions")
    public List<Long> missions;

    @Expose
    @SerializedName("last_id")
    public Long lastId;

    @Expose
    @SerializedName("user_id")
    public Long userId;

    @Expose
    @SerializedName("include_mission_info")
    public boolean includeMissionInfo;
}
