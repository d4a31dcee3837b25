/*
 * Request body carrying one last_activity timestamp as a primitive long.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class ActivityRequest {

    @Expose
    @SerializedName("last_activity")
    public long lastActivity;
}
