package unnamed;

import java.util.List;

/** Replaces a section's rows, reporting only what changed. */
public final class SectionDiff {
    private SectionDiff() {
    }

    public static <T> void apply(ListAdapterState<T> section, List<? extends T> items) {
        AdapterDiff.set(section, items);
    }
}
