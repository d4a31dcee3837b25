package unnamed;

/**
 * Uses the same udid key as UdidRequest, but in a separate type.
 */
public final class DeviceUdid {

    @Exposed
    @JsonName("udid")
    public String udid;

}
