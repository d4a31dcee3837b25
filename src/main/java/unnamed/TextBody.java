/*
 * Wrapper carrying a single text string under the text key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class TextBody {

    @Expose
    @SerializedName("text")
    public String text;

}
