/*
 * Request body carrying one status string under the status key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class StatusUpdate {

    @Expose
    @SerializedName("status")
    public String status;
}
