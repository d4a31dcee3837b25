package unnamed;

public final class Message2 {

    @Exposed
    @JsonName("chanel_sid")
    public String chatSid;

    @Exposed
    @JsonName("user")
    public ChannelMessage user;

    @Exposed
    @JsonName("body")
    public String body;
}
