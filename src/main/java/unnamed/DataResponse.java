/*
 * Generic wrapper whose single data key holds one payload of type T.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class DataResponse<T> {

    @Expose
    @SerializedName("data")
    public T data;
}
