package unnamed;

/**
 * Another name for BaseActivity: callers reach its MediaType through this one.
 */
public abstract class MediaSelection<VM extends BaseViewModel> extends BaseActivity<VM> {
}
