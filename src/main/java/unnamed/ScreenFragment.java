package unnamed;

/**
 * Another name for BaseFragmentLike.
 */
public abstract class ScreenFragment extends BaseFragmentLike {
}
