package unnamed;

/**
 * Another name for ViewModels.
 */
public final class ViewModelFactory extends ViewModels {

    private ViewModelFactory() {
    }
}
