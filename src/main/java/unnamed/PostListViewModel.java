/*
 * Loads one list of posts from the server, saves it in the local store and publishes the result
 * through posts. loading is true while a request runs. A non-zero missionId asks for the mission's
 * participants; otherwise the user's feed is requested.
 */
package unnamed;

import android.app.Application;

import java.util.List;

/**
 * The posts of one user (userId) or of one mission (missionId), fetched from the server and kept
 * in the local store.
 */
public final class PostListViewModel extends BaseViewModel {

    public final LiveDataValue<List<Post>> posts = new LiveDataValue<>();

    private final long userId;
    private final long missionId;
    private final BaseMapper<Issue> postRepository;

    @SuppressWarnings("unchecked")
    PostListViewModel(Application application, long userId, long missionId) {
        super(application);
        this.userId = userId;
        this.missionId = missionId;
        this.postRepository = getDtoService(Post.class);
    }

    public void load() {
        // Each call starts a new request, so the answer that arrives last sets posts.
        loading.setValue(true);
        if (missionId != 0L) {
            ParticipantFilter filter = new ParticipantFilter().setMissionId(missionId).setMissionParticipant(Boolean.TRUE);
            addDisposable(getApiService().getParticipants(filter).subscribe(this::onLoaded, this::onError));
        } else {
            addDisposable(getApiService().getUserFeed(userId).subscribe(this::onLoaded, this::onError));
        }
    }

    private void onLoaded(ListResponse<?> response) {
        // The data is saved first, and what saveAll returns is published. The spinner stops only
        // after that.
        posts.setValue(postRepository.saveAll(response.getData()));
        loading.setValue(false);
    }

    private void onError(Throwable error) {
        // The spinner is stopped on failure too, so it does not stay on.
        loading.setValue(false);
        setError(error);
    }
}
