/*
 * Wrapper carrying a single device udid string under the udid key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class DeviceUdid {

    @Expose
    @SerializedName("udid")
    public String udid;

}
