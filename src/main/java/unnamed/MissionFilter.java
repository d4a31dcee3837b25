/*
 * Mission query filter whose private fields are set only through chained setters, each returning
 * this; LastMissionFilter relies on that to cast the result back to itself.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class MissionFilter {

    @Expose
    @SerializedName("completed_status")
    private String completedStatus;

    @Expose
    @SerializedName("sites")
    private List<Long> sites;

    public MissionFilter setCompletedStatus(String completedStatus) {
        this.completedStatus = completedStatus;
        return this;
    }

    public MissionFilter setSites(List<Long> sites) {
        this.sites = sites;
        return this;
    }

}
