/*
 * Request body carrying a single boolean state under the state key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class StateRequest {

    @Expose
    @SerializedName("state")
    public boolean state;
}
