package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed API call.
 */
public final class ErrorResponse {

    @Expose
    @SerializedName("message")
    public String message;
}
