/*
 * Stores one row per user id with that user's earned achievements; the list field is created once
 * and refilled in place instead of being replaced.
 */
package unnamed;

import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The earned achievements stored for one user.
 */
public class UserAchievements extends RealmObject {

    @PrimaryKey
    private long userId;

    private RealmList<Achievement> achievements = new RealmList<>();

    /**
     * Sets the key and returns this, so a new holder can be keyed in the same expression that
     * creates it.
     */
    public UserAchievements userId(long userId) {
        this.userId = userId;
        return this;
    }

    public RealmList<Achievement> getAchievements() {
        return achievements;
    }

    /**
     * Clears first so the list ends up equal to the argument, with nothing left over from an
     * earlier call.
     */
    public void setAchievements(List<Achievement> achievements) {
        this.achievements.clear();
        this.achievements.addAll(achievements);
    }
}
