package unnamed;

/**
 * Another name for ViewModels.
 */
public final class ViewModelProviders extends ViewModels {

    private ViewModelProviders() {
    }
}
