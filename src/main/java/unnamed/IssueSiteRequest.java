/*
 * An Issue extended with the Site it belongs to, read from the site key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class IssueSiteRequest extends Issue {

    @Expose
    @SerializedName("site")
    public Site site;
}
