/*
 * Mission plus its Site; getSiteId yields null when no site was read, otherwise site.getId().
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class MissionWithSite extends Mission {

    @Expose
    @SerializedName("site")
    public Site site;

    public final Long getSiteId() {
        return site == null ? null : site.getId();
    }
}
