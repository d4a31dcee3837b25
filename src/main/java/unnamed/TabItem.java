package unnamed;

/**
 * One entry of the drawer list driven by TabController.
 */
public interface TabItem {

    /**
     * The entry's id, a menu id of NavigationDescriptor.
     */
    long getId();
}
