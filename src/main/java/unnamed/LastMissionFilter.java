/*
 * MissionFilter with a last_mission value; its setters keep the subclass type, so chained calls
 * stay on LastMissionFilter.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class LastMissionFilter extends MissionFilter {

    @Expose
    @SerializedName("last_mission")
    public long lastMission;

    @Override
    public final MissionFilter setCompletedStatus(String completedStatus) {
        return withCompletedStatus(completedStatus);
    }

    @Override
    public final MissionFilter setSites(List<Long> sites) {
        return withSites(sites);
    }

    /**
     * Calls super.setCompletedStatus rather than the override, which would loop back here; the
     * cast holds because the parent returns this.
     */
    public final LastMissionFilter withCompletedStatus(String completedStatus) {
        return (LastMissionFilter) super.setCompletedStatus(completedStatus);
    }

    public final LastMissionFilter withSites(List<Long> sites) {
        return (LastMissionFilter) super.setSites(sites);
    }
}
