package unnamed;

/**
 * The toolbar contract as the host activity implements it.
 */
public interface ActivityListener extends ToolbarContract {
}
