package unnamed;

/**
 * Another name for ViewModels.
 */
public final class ViewModelLocator extends ViewModels {

    private ViewModelLocator() {
    }
}
