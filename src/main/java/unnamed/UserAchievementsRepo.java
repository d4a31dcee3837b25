package unnamed;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The stored achievements of any user, one holder per user. Callers replace a holder's list
 * between beginTransaction and commitTransaction on session.
 */
public final class UserAchievementsRepo {

    public final Realm session;
    public final Mapper mapper = new Mapper();
    /**
     * The holder a caller is filling.
     */
    public UserAchievements holder;

    public UserAchievementsRepo(Realm session) {
        this.session = session;
    }

    /**
     * The user's holder; an empty one is stored first when there is none.
     */
    public UserAchievements getAchievements(long userId) {
        UserAchievements found = findHolder(userId);
        if (found != null) {
            return found;
        }
        session.beginTransaction();
        UserAchievements stored = session.copyToRealmOrUpdate(new UserAchievements().userId(userId));
        session.commitTransaction();
        return stored;
    }

    public UserAchievements findHolder(long userId) {
        return session.where(UserAchievements.class).equalTo("userId", userId).findFirst();
    }

    /**
     * Turns the server's achievements into the ones stored.
     */
    public static final class Mapper {
        public List<Achievement> mapAll(List<Achievement> items) {
            return new ArrayList<>(items);
        }
    }
}
