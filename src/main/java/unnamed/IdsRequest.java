package unnamed;

import java.util.List;

/**
 * Body holding a list of long ids under the ids key.
 */
public final class IdsRequest {

    @Exposed
    @JsonName("ids")
    public List<Long> ids;
}
