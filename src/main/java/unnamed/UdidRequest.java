/*
 * Request body carrying one device udid string under the udid key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class UdidRequest {

    @Expose
    @SerializedName("udid")
    public String udid;
}
