package unnamed;

import java.util.List;

/**
 * Issues, winners and missions in one response. The winners list reuses Mission.
 */
public final class MissionsResponse {

    @Exposed
    @JsonName("issues")
    public List<Issue> issues;

    @Exposed
    @JsonName("winners")
    public List<Mission> winners;

    @Exposed
    @JsonName("missions")
    public List<Mission> missions;
}
