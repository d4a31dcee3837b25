/*
 * Request body with one site value held as a primitive long.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class SiteRequest {

    @Expose
    @SerializedName("site")
    public long site;
}
