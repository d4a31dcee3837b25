package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * What the current user may do with one post.
 */
public class Permissions {

    @Expose
    @SerializedName("can_report")
    public boolean canReport;

    @Expose
    @SerializedName("can_resolve")
    public boolean canResolve;

    @Expose
    @SerializedName("can_delete")
    public boolean canDelete;
}
