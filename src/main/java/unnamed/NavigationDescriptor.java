package unnamed;

import dk.torvador.app.R;

/**
 * The screens the navigation can show, each named by one id: the drawer entry's id and the id the
 * navigation switches on are the same value.
 */
public enum NavigationDescriptor {
    HOME(R.id.action_happenings),
    POINTS(R.id.action_mtrl_inbox),
    SHOPPING(R.id.action_scoreboard),
    COINS(R.id.action_notifications),
    PROFILE(R.id.action_settings),
    LOGOUT(R.id.action_logout),
    MESSAGES(R.id.action_messages),
    MISSIONS(R.id.action_missions),
    USERS(R.id.search_users),
    CHAT(R.id.action_mtrl_inbox),
    SELECT_USERS(R.id.select_users),
    SHAREBOARD(R.id.shareboard);

    public final int menuId;

    NavigationDescriptor(int menuId) {
        this.menuId = menuId;
    }

    /**
     * The first descriptor with this id, or null.
     */
    public static NavigationDescriptor fromId(int id) {
        for (NavigationDescriptor descriptor : values()) {
            if (descriptor.menuId == id) {
                return descriptor;
            }
        }
        return null;
    }
}
