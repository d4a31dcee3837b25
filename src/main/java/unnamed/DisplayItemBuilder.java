/*
 * Turns a stored Post into a DisplayItem for the post screens. It copies ids, texts, author,
 * counts, permissions and mission flags, and works out the content type from the post's media. The
 * caller sets subjectName, and every item built afterwards copies its current value.
 */
package unnamed;

import java.util.List;

/**
 * Reads what the post screens show from a stored post.
 */
public final class DisplayItemBuilder {

    public String subjectName;

    public DisplayItem build(Post post) {
        DisplayItem item = new DisplayItem();
        item.id = post.getId();
        item.originalText = post.getText();
        // Shows the translation when there is one; originalText always keeps the untranslated
        // text.
        item.text = post.getTextTranslation() != null ? post.getTextTranslation() : post.getText();
        item.lang = post.getLang();
        item.status = Post.Status.of(post.getStatus());
        item.userId = post.getUserId();
        ChannelMessage user = post.getUser();
        // When the author, permissions or mission info is null, the matching item fields are not
        // set here.
        if (user != null) {
            item.userName = user.getName();
            item.userAvatar = user.getAvatar();
        }
        item.createdAt = post.getCreatedAt();
        item.likesCount = post.getLikesCount();
        item.commentsCount = post.getCommentsCount();
        item.liked = post.isLiked();
        item.contents = post.getContents();
        item.contentType = contentTypeOf(item.contents);
        item.subjectName = subjectName;
        Permissions permissions = post.getPermissions();
        if (permissions != null) {
            item.canReport = permissions.canReport;
            item.canResolve = permissions.canResolve;
            item.canDelete = permissions.canDelete;
        }
        MissionInfo missionInfo = post.getMissionInfo();
        if (missionInfo != null) {
            item.missionPost = true;
            item.missionWon = missionInfo.isWin();
            // missionActive is read from the mission's status, not from its view status.
            item.missionActive = missionInfo.getMissionStatusEnum() == Event.Status.ACTIVE;
        }
        return item;
    }

    /**
     * A post without media is a text post; otherwise the kind and number of its media decide.
     */
    private static Post.ContentType contentTypeOf(List<Content> contents) {
        // Any content that is not VIDEO counts as an image. For example, two images with no video
        // give MULTI_IMAGE, one video alone gives SINGLE_VIDEO, and one image with one video give
        // MIXED.
        if (contents == null || contents.isEmpty()) {
            return Post.ContentType.TEXT;
        }
        int images = 0;
        int videos = 0;
        for (Content content : contents) {
            if (content.determineContentType() == Content.Type.VIDEO) {
                videos++;
            } else {
                images++;
            }
        }
        if (videos == 0) {
            return images == 1 ? Post.ContentType.SINGLE_IMAGE : Post.ContentType.MULTI_IMAGE;
        }
        if (images == 0) {
            return videos == 1 ? Post.ContentType.SINGLE_VIDEO : Post.ContentType.MULTI_VIDEO;
        }
        return Post.ContentType.MIXED;
    }
}
