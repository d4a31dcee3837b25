package unnamed;

public final class DeviceInfo {

    @Exposed
    @JsonName("udid")
    public String udid;

    @Exposed
    @JsonName("token")
    public String token;

    @Exposed
    @JsonName("timezone")
    public String timezone;

    /**
     * Boxed, so the time shift can be left null.
     */
    @Exposed
    @JsonName("time_shift")
    public Integer timeShift;

    @Exposed
    @JsonName("language")
    public String language;

    @Exposed
    @JsonName("country")
    public String country;

    @Exposed
    @JsonName("manufacturer")
    public String manufacturer;

    @Exposed
    @JsonName("model")
    public String model;

    @Exposed
    @JsonName("system_version")
    public String systemVersion;

    @Exposed
    @JsonName("application_version_name")
    public String appVersionName;

    @Exposed
    @JsonName("application_version_code")
    public String appVersionCode;

    /**
     * Screen sizes are sent as strings, not as numbers.
     */
    @Exposed
    @JsonName("screen_width")
    public String screenWidth;

    @Exposed
    @JsonName("screen_height")
    public String screenHeight;

    /**
     * Private and only set through setOs, so it holds ios or android, or stays null.
     */
    @Exposed
    @JsonName("os")
    private String os;

    /**
     * Writes the platform's wire value and returns this for chaining. A null platform throws
     * NullPointerException.
     */
    public final DeviceInfo setOs(Platform platform) {
        os = platform.value;
        return this;
    }

    public enum Platform {
        IOS("ios"), ANDROID("android");

        final String value;

        Platform(String platform) {
            value = platform;
        }
    }
}
