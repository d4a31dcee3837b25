package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Which roles may do what.
 */
public final class RoleConfig {
    private RoleConfig() {
    }

    /**
     * Roles that see the messages entry of the drawer.
     */
    public static final Set<User.Role> TAB_ROLES = Collections.unmodifiableSet(EnumSet.of(User.Role.ADMIN, User.Role.MODERATOR));

    /**
     * Roles that see the people entry of the drawer.
     */
    public static final Set<User.Role> CASE_TAB_ROLES = Collections.unmodifiableSet(EnumSet.of(User.Role.ADMIN, User.Role.MODERATOR));

    /**
     * Roles that moderate posts.
     */
    public static final Set<User.Role> MODERATOR_ROLES = Collections.unmodifiableSet(EnumSet.of(User.Role.ADMIN, User.Role.MODERATOR));

    /**
     * Roles that run missions: open, edit and close them.
     */
    public static final Set<User.Role> MISSION_ROLES = Collections.unmodifiableSet(EnumSet.of(User.Role.ADMIN, User.Role.MODERATOR));

    /**
     * Roles with the admin actions on profiles.
     */
    public static final Set<User.Role> ADMIN_ROLES = Collections.unmodifiableSet(EnumSet.of(User.Role.ADMIN));
}
