/*
 * Login request body carrying username and password strings under keys of the same names.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class LoginRequest {

    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("password")
    public String password;
}
