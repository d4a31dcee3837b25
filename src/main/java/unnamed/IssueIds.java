/*
 * Holds issue ids read from the issues key into the issueIds list.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class IssueIds {

    @Expose
    @SerializedName("issues")
    public List<Long> issueIds;
}
