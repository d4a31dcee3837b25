/*
 * Pairs a name with a boolean state, sent under the state and name keys.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class NamedState {

    @Expose
    @SerializedName("state")
    public boolean state;

    @Expose
    @SerializedName("name")
    public String name;
}
