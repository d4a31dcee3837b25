/*
 * Sends a list of selected ids to the server for the target id given at construction and reports
 * the outcome through done. submit runs validateSelection first, so an empty list only posts an
 * error message and sends nothing. A non-empty list is wrapped in an IssueIds body, and the
 * subscription is tracked with addDisposable.
 */
package unnamed;

import android.app.Application;

import dk.torvador.app.R;

import java.util.List;

public class BulkActionViewModel extends BaseViewModel {

    private final long targetId;

    public final MutableValue<Boolean> done = new MutableValue<>();

    public BulkActionViewModel(Application application, long targetId) {
        super(application);
        this.targetId = targetId;
    }

    /**
     * Posts the error message as a side effect and returns false only for an empty list; any
     * non-empty list passes.
     */
    public final boolean validateSelection(List<Long> selection) {
        boolean success = true;
        if (selection.isEmpty()) {
            this.errorMessage.setValue(application.getString(R.string.set_winners_none_selected));
            success = false;
        }
        return success;
    }

    public final void submit(List<Long> selection) {
        if (!validateSelection(selection)) return;
        IssueIds ids = new IssueIds();
        ids.issueIds = selection;
        this.addDisposable(getApiService().submitIssues(this.targetId, ids)
                .subscribe(this::onSubmitted, this::onSubmitError));
    }

    private void onSubmitted(VoidResult res) throws Exception {
        done.setValue(true);
    }

    private void onSubmitError(Throwable throwable) throws Exception {
        // done turns false before setError runs, so observers of done learn of the failure as
        // well.
        done.setValue(false);
        this.setError(throwable);
    }
}
