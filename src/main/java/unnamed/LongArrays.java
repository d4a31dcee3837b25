/*
 * Unboxes a Long array element by element; a null element throws NullPointerException.
 */
package unnamed;

public final class LongArrays {
    private LongArrays() {
    }

    public static long[] toPrimitive(Long[] values) {
        long[] result = new long[values.length];
        for (int i = 0; i < values.length; i++) result[i] = values[i];
        return result;
    }
}
