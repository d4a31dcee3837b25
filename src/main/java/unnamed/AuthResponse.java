/*
 * Response holding a user record and its token string, under the keys user and token.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class AuthResponse {

    @Expose
    @SerializedName("user")
    public User2 user;

    @Expose
    @SerializedName("token")
    public String token;
}
