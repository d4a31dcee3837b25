package unnamed;

/**
 * Another name for ViewModels.
 */
public final class ViewModelProviderCompat extends ViewModels {

    private ViewModelProviderCompat() {
    }
}
