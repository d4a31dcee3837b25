/*
 * BaseModel subclass adding a site_id value held as a primitive long.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class SiteBoundRequest extends BaseModel {

    @Expose
    @SerializedName("site_id")
    public long siteId;

}
