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
        Site site = postSiteMapper.findSiteByPostId(post.getId());
        // A post stored without its site (a mission's winning post, say) gets no subject name.
        if (site != null) {
            itemBuilder.subjectName = site.getName();
        }
        return itemBuilder.build(post);
    }
}
