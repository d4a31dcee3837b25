package unnamed;

import android.app.Application;

public class PostUserSubjectLoader extends DetailViewModel {

    public PostUserSubjectLoader(Application application, long id) {
        super(application, id);
    }

    @Override
    protected final DisplayItem toDisplayItem(Post post) {
        PostSiteMapper postSiteMapper = getDtoService(Post.class);
        DisplayItemBuilder itemBuilder = new DisplayItemBuilder();
        itemBuilder.subjectName = postSiteMapper.findSiteByPostId(post.getId()).getName();
        return itemBuilder.build(post);
    }
}
