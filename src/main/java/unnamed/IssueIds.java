package unnamed;

import java.util.List;

public final class IssueIds {

    /**
     * The Java field is issueIds, but the JSON key is issues.
     */
    @Exposed
    @JsonName("issues")
    public List<Long> issueIds;
}
