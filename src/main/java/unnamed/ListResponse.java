/*
 * Generic wrapper for a data array; getData returns the list as read, which is null if the key was
 * absent.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class ListResponse<T> {

    @Expose
    @SerializedName("data")
    public List<T> data;

    public final List<T> getData() {
        return data;
    }
}
