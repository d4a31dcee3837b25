/*
 * Request body with last_updated_at as a boxed Long, so it may be null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class UpdatedAtRequest {

    @Expose
    @SerializedName("last_updated_at")
    public Long lastUpdatedAt;
}
