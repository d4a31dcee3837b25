package unnamed;

/**
 * Wraps a single object of type T under the data key.
 */
public final class DataResponse<T> {

    @Exposed
    @JsonName("data")
    public T data;
}
