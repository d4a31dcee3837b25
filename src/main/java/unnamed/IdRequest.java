package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * Body holding the id of the last comment loaded, used to page comments.
 */
public final class IdRequest {

    @Expose
    @SerializedName("id")
    public long id;
}
