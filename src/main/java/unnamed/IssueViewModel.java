/*
 * Shows the comments of one issue. Pages are fetched from the network into IssueRepository, and
 * after every change the stored list, filtered by issueId, is republished. loadIssues uses the
 * last shown comment's id as the cursor, and an empty page sets noMoreIssues to end paging.
 * refreshIssues deletes this issue's stored comments, saves the fresh first page, reopens paging
 * and requests the following page.
 */
package unnamed;

import android.app.Application;

import java.util.List;
import io.reactivex.Observable;

public class IssueViewModel extends BaseViewModel {
    public final LiveDataValue<List<IssueComment>> issues = new LiveDataValue<>();
    public final LiveDataValue<Boolean> noMoreIssues = new MutableValue<>();

    private final long issueId;
    private final IssueRepository issueRepository;

    public IssueViewModel(Application application, long issueId) {
        super(application);
        this.issueId = issueId;
        issueRepository = new IssueRepository(session);

        publishIssues();
    }

    /**
     * With a null or empty list, size stays 0 and the first page is fetched. Otherwise the last
     * item's id becomes lastLike; for example, a list ending at id 42 asks for items after 42.
     */
    public final void loadIssues() {
        final List<IssueComment> issues = this.issues.getValue();
        int size = 0;
        long lastLoadedIssue = 0;

        if (issues != null && !issues.isEmpty()) {
            size = issues.size();
            lastLoadedIssue = issues.get(size - 1).getId();
        }

        Observable<ListResponse> observable;

        if (size != 0) {
            LastLikeRequest request = new LastLikeRequest();
            request.lastLike = lastLoadedIssue;
            observable = getApiService().getLikesAfter(issueId, request);
        } else {
            observable = getApiService().getLikes(issueId);
        }

        addDisposable(observable.subscribe(this::onIssuesPage, this::setError));
    }

    private void onIssuesPage(ListResponse dto) throws Exception {
        final List loaded = dto.getData();

        // An empty page marks the end of paging and leaves the store untouched.
        if (loaded.isEmpty()) {
            noMoreIssues.setValue(true);
        } else {
            issueRepository.saveAll(loaded);
            publishIssues();
        }
    }

    private void publishIssues() {
        List<IssueComment> items = issueRepository.findByIssueId(issueId);
        issues.setValue(items);
    }

    public final void refreshIssues() {
        addDisposable(getApiService().getLikes(issueId).subscribe(this::onIssuesRefreshed, this::onIssuesError));
    }

    private void onIssuesRefreshed(ListResponse dto) throws Exception {
        final List items = dto.getData();

        // Drop the stored comments of this issue before saving the fresh page
        issueRepository.realm.beginTransaction();
        issueRepository.query().equalTo("issueId", issueId).findAll().deleteAllFromRealm();
        // Deleting before saveAll means stored comments missing from the fresh page do not survive
        // the refresh.
        issueRepository.realm.commitTransaction();
        issueRepository.saveAll(items);
        publishIssues();

        noMoreIssues.setValue(false);
        loadIssues();
    }

    /**
     * On refresh failure, paging is reopened and the error is reported; stored comments are left
     * as they were.
     */
    private void onIssuesError(Throwable e) throws Exception {
        noMoreIssues.setValue(false);
        setError(e);
    }
}
