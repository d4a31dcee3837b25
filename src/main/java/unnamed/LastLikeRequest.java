/*
 * Request body with one last_like value as a primitive long.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class LastLikeRequest {

    @Expose
    @SerializedName("last_like")
    public long lastLike;
}
