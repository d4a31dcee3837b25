package unnamed;

/** The loading row of a paged list. */
public class ProgressItem extends LoadingItem {

    public ProgressItem prepare() {
        return this;
    }
}
