/*
 * A stored setting for one push category. name is the primary key, so the store holds one row per
 * category, and state tells whether that category is on.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Whether the user gets push messages of one category.
 */
public class Push extends RealmObject {

    public enum Name {
        ISSUES("issues"),
        LIKES("likes"),
        COMMENTS("comments"),
        MESSAGES("messages"),
        LEVELS("levels"),
        TROPHIES("trophies"),
        LEADERBOARD("leaderboard"),
        MISSIONS("missions"),
        ADMIN("admin");

        /**
         * The string of each constant is what getNameEnum matches against the stored name field.
         */
        private final String name;

        Name(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @PrimaryKey
    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("state")
    boolean state;

    /** The known category of this name, null for any other. */
    public Name getNameEnum() {
        // Searches the constants in order. Example: "likes" gives LIKES, while a null or unknown
        // name matches nothing.
        for (Name n : Name.values()) {
            if (n.name.equals(name)) return n;
        }
        return null;
    }

    public boolean isEnabled() {
        return state;
    }
}
