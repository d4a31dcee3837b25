package unnamed;

import java.util.List;

public final class SyncResponse {

    /**
     * The JSON key is the singular device, while the field holds a list.
     */
    @Exposed
    @JsonName("device")
    public List<Device> devices;

    @Exposed
    @JsonName("pushes")
    public List<Push> pushes;
}
