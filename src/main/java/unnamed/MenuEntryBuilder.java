package unnamed;

/**
 * Describes one drawer entry. It is the TabItem itself, so builders go straight into the
 * controller.
 */
public final class MenuEntryBuilder implements TabItem {
    int iconRes;
    int titleRes;
    int menuId;
    TabStyle style;
    /**
     * An active entry runs its action when tapped but never stays selected.
     */
    boolean active;

    public MenuEntryBuilder setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public MenuEntryBuilder setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public MenuEntryBuilder setMenuId(int menuId) {
        this.menuId = menuId;
        return this;
    }

    public MenuEntryBuilder setStyle(TabStyle style) {
        this.style = style;
        return this;
    }

    public MenuEntryBuilder setActive() {
        this.active = true;
        return this;
    }

    @Override
    public long getId() {
        return menuId;
    }
}
