/*
 * Response grouping three lists: issues, winning missions under winners, and missions; any absent
 * key leaves its list null.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class MissionsResponse {

    @Expose
    @SerializedName("issues")
    public List<Issue> issues;

    @Expose
    @SerializedName("winners")
    public List<Mission> winners;

    @Expose
    @SerializedName("missions")
    public List<Mission> missions;
}
