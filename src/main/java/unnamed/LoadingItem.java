package unnamed;

/** The loading row of a paged list. */
public class LoadingItem extends FooterItem {

    public LoadingItem build() {
        return this;
    }
}
