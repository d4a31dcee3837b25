package unnamed;

/**
 * Body holding a single query string under the query key.
 */
public final class SearchRequest {

    @Exposed
    @JsonName("query")
    public String query;
}
