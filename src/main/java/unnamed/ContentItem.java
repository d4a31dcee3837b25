package unnamed;

/** A page of the full-screen media viewer: an image or a video of a post. */
public interface ContentItem extends AdapterItem {
}
