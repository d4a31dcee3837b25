package unnamed;

/**
 * One name and value pair tied to a device udid. The value is always a string.
 */
public final class DeviceProperty {

    @Exposed
    @JsonName("udid")
    public String udid;

    @Exposed
    @JsonName("name")
    public String name;

    @Exposed
    @JsonName("value")
    public String value;
}
