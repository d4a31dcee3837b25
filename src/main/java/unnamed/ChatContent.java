package unnamed;

public class ChatContent {

    @Exposed
    @JsonName("uuid")
    public String uuid;

    @Exposed
    @JsonName("body")
    public String body;

    /**
     * Nested object under the content key, holding the thumbnail URL and the original URL.
     */
    @Exposed
    @JsonName("content")
    public Attachment content;

    public static final class Attachment{

        @Exposed
        @JsonName("thumb_url")
        public String thumbUrl;

        @Exposed
        @JsonName("original_url")
        public String originalUrl;
    }

}
