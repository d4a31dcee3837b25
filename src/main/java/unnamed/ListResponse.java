package unnamed;

import java.util.List;

/**
 * Wraps a JSON list under the data key. getData returns the field as it is.
 */
public final class ListResponse<T> {

    @Exposed
    @JsonName("data")
    public List<T> data;

    public final List<T> getData() {
        return data;
    }
}
