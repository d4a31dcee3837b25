package unnamed;

public final class UsersResponse {

    /**
     * A nested wrapper, so the user list sits at data.data.
     */
    @Exposed
    @JsonName("data")
    public ListResponse<ChannelMessage> data;
}
