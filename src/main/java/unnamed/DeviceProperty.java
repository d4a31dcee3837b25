/*
 * Name and value pair for one property of the device identified by udid.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class DeviceProperty {

    @Expose
    @SerializedName("udid")
    public String udid;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("value")
    public String value;
}
