/*
 * Request body sending one text string, keyed text.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class TextRequest {

    @Expose
    @SerializedName("text")
    public String text;
}
