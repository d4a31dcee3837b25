/*
 * Request body listing ids as a List, which keeps their order and duplicates.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class IdsRequest {

    @Expose
    @SerializedName("ids")
    public List<Long> ids;
}
