/*
 * Request body carrying one search query string under the query key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class SearchRequest {

    @Expose
    @SerializedName("query")
    public String query;
}
