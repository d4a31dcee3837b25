package unnamed;

import java.util.Collection;

/**
 * The adapter that every factory of {@link RecyclerViewObserver} makes.
 */
public class SectionedAdapter<I> extends RecyclerViewObserver<I> {

    SectionedAdapter(Collection<? extends ItemOwner> sections) {
        super(sections);
    }

    public static <I> SectionedAdapter<I> with(Collection<? extends ItemOwner> sections, Object extensions) {
        return new SectionedAdapter<>(sections);
    }
}
