package unnamed;

/**
 * Another name for ViewModels.
 */
public final class ViewModelLoader extends ViewModels {

    private ViewModelLoader() {
    }
}
