package unnamed;

/**
 * The user as the store keeps it (table "User", proxy UserRealmProxy). User holds its fields.
 */
public class User3 extends User {

    /** A new unmanaged user with the fields of the server's user. */
    public static User3 newInstance(User2 source) {
        User3 user = new User3();
        user.realmSet$id(source.id);
        user.realmSet$name(source.name);
        user.realmSet$username(source.username);
        user.realmSet$email(source.email);
        user.realmSet$points(source.points);
        user.realmSet$role(source.role);
        user.realmSet$levelId(source.levelId);
        user.realmSet$avatar(source.avatar);
        user.realmSet$level(source.level);
        user.realmSet$nextLevel(source.nextLevel);
        user.realmSet$counters(source.counters);
        return user;
    }
}
