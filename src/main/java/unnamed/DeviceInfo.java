/*
 * Describes a device as JSON: identifiers, locale, hardware, app version and screen size, mostly
 * as strings. Callers fill the public fields directly. The os field is private and can only be set
 * through setOs, which returns this so the call can be chained.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class DeviceInfo {

    @Expose
    @SerializedName("udid")
    public String udid;

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("timezone")
    public String timezone;

    /**
     * Boxed Integer, so it can stay null, unlike a primitive field, which always sends a number.
     */
    @Expose
    @SerializedName("time_shift")
    public Integer timeShift;

    @Expose
    @SerializedName("language")
    public String language;

    @Expose
    @SerializedName("country")
    public String country;

    @Expose
    @SerializedName("manufacturer")
    public String manufacturer;

    @Expose
    @SerializedName("model")
    public String model;

    @Expose
    @SerializedName("system_version")
    public String systemVersion;

    @Expose
    @SerializedName("application_version_name")
    public String appVersionName;

    @Expose
    @SerializedName("application_version_code")
    public String appVersionCode;

    @Expose
    @SerializedName("screen_width")
    public String screenWidth;

    @Expose
    @SerializedName("screen_height")
    public String screenHeight;

    @Expose
    @SerializedName("os")
    private String os;

    /**
     * Copies the enum's string, so ANDROID gives "android"; a null platform throws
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
