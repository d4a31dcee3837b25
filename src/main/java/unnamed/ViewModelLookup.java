package unnamed;

/**
 * Another name for ViewModels.
 */
public final class ViewModelLookup extends ViewModels {

    private ViewModelLookup() {
    }
}
