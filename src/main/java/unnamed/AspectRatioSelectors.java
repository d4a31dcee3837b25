package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AspectRatioSelectors {
    private static final float TOLERANCE = 0.01f;

    private AspectRatioSelectors() {
    }

    /**
     * Passes the sizes of this width-to-height ratio on to selector; null when none has it.
     */
    public static Selector<Iterable<Size>, Size> aspectRatio(final float ratio, final Selector<Iterable<Size>, Size> selector) {
        return sizes -> {
            List<Size> matching = new ArrayList<>();
            for (Size size : sizes) {
                if (Math.abs((float) size.width / size.height - ratio) <= TOLERANCE * ratio) {
                    matching.add(size);
                }
            }
            return matching.isEmpty() ? null : selector.select(matching);
        };
    }
}
