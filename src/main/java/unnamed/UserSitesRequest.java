/*
 * User record extended with its list of sites, which UserSiteMapper.create reads.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class UserSitesRequest extends User2 {

    @Expose
    @SerializedName("sites")
    public List<Site> sites;
}
