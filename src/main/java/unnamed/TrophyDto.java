/*
 * Holds one trophy parsed by Gson; TrophyMapper copies these fields into Level by their JSON
 * names.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A trophy as the server sends it.
 */
public final class TrophyDto {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("image")
    public String image;

    @Expose
    @SerializedName("xp_limit")
    public long xpLimit;
}
