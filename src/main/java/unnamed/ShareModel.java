package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The head of a notification payload.
 */
public class ShareModel {

    @SerializedName("type")
    public String type;

    @SerializedName("link")
    public String link;
}
