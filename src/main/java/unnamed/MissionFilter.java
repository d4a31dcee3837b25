package unnamed;

import java.util.List;

/**
 * Setters return this so calls can chain. Subclasses override them to keep their own type.
 */
public class MissionFilter {

    @Exposed
    @JsonName("completed_status")
    private String completedStatus;

    @Exposed
    @JsonName("sites")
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
