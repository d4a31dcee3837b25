/*
 * Request body with a new password and its confirmation, under password and password_confirmation.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class PasswordChangeRequest {

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("password_confirmation")
    public String passwordConfirmation;
}
