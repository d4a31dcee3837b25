package unnamed;

import android.app.Application;

import java.util.List;

public class ContentsViewModel extends ViewModelBase {
    public final LiveDataValue<List<Content>> contents = new LiveDataValue<>();

    private final long contentId;

    private final BaseMapper<Issue> contentDao;

    public ContentsViewModel(Application application, long contentId) {
        super(application);
        this.contentId = contentId;
        contentDao = getDtoService(Post.class);

        // The post must already be stored. The result is dereferenced without a null check.
        Post post = (Post) contentDao.repository.findById(this.contentId);
        contents.setValue(post.getContents());
    }
}
