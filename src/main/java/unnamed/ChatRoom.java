/*
 * Chat room record with a uuid, an avatar and a numeric type.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * This class contains chat room fields
 */
public class ChatRoom {

    @Expose
    @SerializedName("uuid")
    public String uuid;

    @Expose
    @SerializedName("avatar")
    public String avatar;

    @Expose
    @SerializedName("type")
    public int type;

    /**
     * No code here converts between this enum and the int type field.
     */
    public enum ChatType{
        ONE_TO_ONE, GROUP
    }
}
