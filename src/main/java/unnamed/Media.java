package unnamed;

/**
 * Another name for BaseActivity: callers reach its MediaType through this one.
 */
public abstract class Media<VM extends BaseViewModel> extends BaseActivity<VM> {
}
