/*
 * Sync response with a device list, read from the singular device key, and a pushes list.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class SyncResponse {

    @Expose
    @SerializedName("device")
    public List<Device> devices;

    @Expose
    @SerializedName("pushes")
    public List<Push> pushes;
}
