package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A notification payload with the object it is about under "data".
 */
public class ResultWrapper<T, S> {

    @SerializedName("data")
    public T data;

    public T getData() {
        return data;
    }
}
