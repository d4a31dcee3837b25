/*
 * Request body sending one client value as a primitive long under client.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class ClientRequest {

    @Expose
    @SerializedName("client")
    public long client;
}
