/*
 * Response whose data key holds a ListResponse of ChannelMessage entries, so the list sits under
 * data.data.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class UsersResponse {

    @Expose
    @SerializedName("data")
    public ListResponse<ChannelMessage> data;
}
