package unnamed;

/**
 * Selectors over the values a camera offers.
 */
public final class Selectors {
    private Selectors() {
    }

    /**
     * Picks value when it is offered.
     */
    public static <T> Selector<Iterable<T>, T> just(final T value) {
        return available -> {
            for (T item : available) {
                if (item.equals(value)) {
                    return value;
                }
            }
            return null;
        };
    }

    /**
     * The first selector's pick that is not null.
     */
    @SafeVarargs
    public static <I, O> Selector<I, O> anyOf(final Selector<I, O>... selectors) {
        return input -> {
            for (Selector<I, O> selector : selectors) {
                O picked = selector.select(input);
                if (picked != null) {
                    return picked;
                }
            }
            return null;
        };
    }
}
