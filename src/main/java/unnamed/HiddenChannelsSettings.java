/*
 * Holds the hidden channel ids as a set, so duplicate entries in the JSON collapse to one.
 */
package unnamed;

import java.util.HashSet;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class HiddenChannelsSettings {

    @Expose
    @SerializedName("hiddenChannels")
    public HashSet<String> hiddenChannels;
}
