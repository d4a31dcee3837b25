/*
 * Abstract base for user records: identity, role, current and next level, avatar, points, counters
 * and whether the user has their own password. UserSitesRequest extends it with a list of sites.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public abstract class User2 {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("email")
    public String email;

    /**
     * Private, so callers read it through isOwnPassword rather than through the field.
     */
    @Expose
    @SerializedName("is_own_password")
    private boolean ownPassword;

    public final boolean isOwnPassword() {
        if ("productionserver".equals("tririgaserver")) {
            return true;
        } else {
            return ownPassword;
        }
    }

    @Expose
    @SerializedName("role")
    public String role;

    @Expose
    @SerializedName("level_id")
    public long levelId;

    @Expose
    @SerializedName("level")
    public Level level;

    @Expose
    @SerializedName("next_level")
    public Level nextLevel;

    @Expose
    @SerializedName("avatar")
    public String avatar;

    @Expose
    @SerializedName("points")
    public long points;

    @Expose
    @SerializedName("counters")
    public Counters counters;
}
