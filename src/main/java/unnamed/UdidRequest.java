package unnamed;

/**
 * Body holding only the device udid under the udid key.
 */
public final class UdidRequest {

    @Exposed
    @JsonName("udid")
    public String udid;
}
