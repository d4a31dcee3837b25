package unnamed;

/**
 * This class contains chat room fields
 */
public class ChatRoom {

    @Exposed
    @JsonName("uuid")
    public String uuid;

    @Exposed
    @JsonName("avatar")
    public String avatar;

    @Exposed
    @JsonName("type")
    public int type;

    public enum ChatType{
        ONE_TO_ONE, GROUP
    }
}
