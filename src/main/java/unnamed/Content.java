package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An uploaded image or video of a post.
 */
public class Content extends RealmObject {

    public enum Type {
        IMAGE, VIDEO
    }

    @PrimaryKey
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /** The playable file of a video: the server keeps the uploaded one. */
    public String getWebmOrMp4Url() {
        return url;
    }

    public Type determineContentType() {
        return "video".equals(type) ? Type.VIDEO : Type.IMAGE;
    }
}
