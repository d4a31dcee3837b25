/*
 * Exposes the contents of one post, read once from the local store in the constructor and
 * published through contents; nothing here reloads them later.
 */
package unnamed;

import android.app.Application;

import java.util.List;

public class ContentsViewModel extends ViewModelBase {
    public final LiveDataValue<List<Content>> contents = new LiveDataValue<>();

    private final long postId;

    private final BaseMapper<Issue> contentDao;

    public ContentsViewModel(Application application, long postId) {
        super(application);
        this.postId = postId;
        contentDao = getDtoService(Post.class);

        Post post = (Post) contentDao.repository.findById(this.postId);
        contents.setValue(post.getContents());
    }
}
