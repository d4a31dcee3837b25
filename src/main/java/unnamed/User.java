/*
 * Stores a user in Realm. Plain fields hold the values, the realmGet$/realmSet$ pairs read and
 * write them, and the public getters go only through those accessors, so a subclass that overrides
 * an accessor decides what each getter returns. Level data comes from the linked Level objects,
 * and the stored role text is mapped to Role.
 */
package unnamed;

import io.realm.RealmObject;

/**
 * The stored user. The store keeps it as User3 (table "User") through UserRealmProxy, which
 * overrides the realmGet$/realmSet$ accessors below; the getters read through them.
 */
public abstract class User extends RealmObject implements UserRealmInterface, DtoModel {

    public enum Role {
        ADMIN("admin"), MODERATOR("moderator"), USER("user");

        /**
         * The text kept in the role field and matched by of.
         */
        private final String value;

        Role(String value) {
            this.value = value;
        }

        /** The role of a stored value; USER for an unknown or missing one. */
        public static Role of(String value) {
            // A null value matches nothing and gives USER; matching is case-sensitive, so "Admin"
            // also gives USER.
            for (Role role : values()) {
                if (role.value.equals(value)) {
                    return role;
                }
            }
            return USER;
        }
    }

    /**
     * Touched only by the accessors below, never by the getters directly.
     */
    private long id;
    private String name;
    private String username;
    private String email;
    private long points;
    private String role;
    private long levelId;
    private String avatar;
    private Level level;
    private Level nextLevel;
    private Counters counters;

    public long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public long getPoints() {
        return realmGet$points();
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    /**
     * Writes through realmSet$avatar; on an object managed by Realm that write needs an open
     * transaction.
     */
    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    /**
     * Unknown or missing role text reads as USER, so callers never get null.
     */
    public Role getRoleEnum() {
        return Role.of(realmGet$role());
    }

    public Level getNextLevel() {
        return realmGet$nextLevel();
    }

    public Counters getCounters() {
        return realmGet$counters();
    }

    public String getLevelImage() {
        // Null when no level is linked.
        return realmGet$level() != null ? realmGet$level().getImage() : null;
    }

    public long getNextLevelXpLimit() {
        // Gives 0 when no next level is linked, so a caller dividing by it must check for 0.
        return realmGet$nextLevel() != null ? realmGet$nextLevel().getXpLimit() : 0;
    }

    public String getNextLevelImage() {
        return realmGet$nextLevel() != null ? realmGet$nextLevel().getImage() : null;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    public void realmSet$username(String username) {
        this.username = username;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public long realmGet$points() {
        return points;
    }

    public void realmSet$points(long points) {
        this.points = points;
    }

    @Override
    public String realmGet$role() {
        return role;
    }

    public void realmSet$role(String role) {
        this.role = role;
    }

    @Override
    public long realmGet$levelId() {
        return levelId;
    }

    public void realmSet$levelId(long levelId) {
        this.levelId = levelId;
    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public Level realmGet$level() {
        return level;
    }

    public void realmSet$level(Level level) {
        this.level = level;
    }

    @Override
    public Level realmGet$nextLevel() {
        return nextLevel;
    }

    public void realmSet$nextLevel(Level nextLevel) {
        this.nextLevel = nextLevel;
    }

    @Override
    public Counters realmGet$counters() {
        return counters;
    }

    public void realmSet$counters(Counters counters) {
        this.counters = counters;
    }
}
