/*
 * Request body carrying a single token string under the token key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class TokenRequest {

    @Expose
    @SerializedName("token")
    public String token;
}
