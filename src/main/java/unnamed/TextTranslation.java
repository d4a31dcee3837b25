/*
 * A text string paired with its lang code, under the keys text and lang.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class TextTranslation {

    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("lang")
    public String lang;

}
