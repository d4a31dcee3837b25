/*
 * Lets the user pick winning posts for one mission and submit them. The mission id travels in an
 * Intent extra built by createIntent and is read in initImagePicker. initViews then uses it to
 * create the posts fragment, and createViewModel uses it to build the view model factory, so it
 * must be read before either of them runs. The forward action gathers the ids of the selected post
 * rows from that fragment's adapter and asks the view model to validate them. Only then does it
 * show a confirmation dialog whose positive button submits the ids. The view model's done stream
 * closes the screen and its errorMessage stream shows a long toast.
 */
package dk.torvador.app.ui.mission;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BulkActionViewModel;
import unnamed.DialogButton;
import unnamed.KeyFactory;
import unnamed.ListItem;
import unnamed.AlertPopup;
import unnamed.PostIds;
import unnamed.PostListItem;
import unnamed.SetWinnersPostsFragment;
import unnamed.SetWinnersViewModelFactory;
import unnamed.ViewModelBase;
import unnamed.ViewModelLookup;

public class SetWinnersActivity extends AbstractToolbarActivity {

    /**
     * The same key is used to write the extra in createIntent and to read it back in
     * initImagePicker, so both sides always agree.
     */
    private static final String MISSION_ID_KEY = KeyFactory.buildKey("SetWinnersActivity", "MISSION_ID");

    private long missionId;
    @BindView(R.id.posts_container_frame_layout)
    FrameLayout containerFrameLayout;

    public static Intent createIntent(Context context, long missionId) {
        Intent intent = new Intent(context, SetWinnersActivity.class);
        intent.putExtra(MISSION_ID_KEY, missionId);
        return intent;
    }

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // With no extras at all the id falls back to 0L; Bundle.getLong also returns 0 when only
        // the key is absent.
        this.missionId = args == null ? 0L : args.getLong(MISSION_ID_KEY);
    }

    /**
     * A null value is ignored and false keeps the screen open; only true finishes the activity.
     */
    private void closeIfDone(Boolean winnersSubmitted) {
        if (winnersSubmitted == null) return;
        if (winnersSubmitted) {
            finish();
        }
    }

    private void showMessage(String s) {
        if (s == null) return;
        showToast(s, Toast.LENGTH_LONG);
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleRes(R.string.posts_add_winners_mission);
        configureBackwardDefault();
        setForwardVisible(true);
        setForwardTextRes(R.string.posts_choose_winners_action);
        // The tag given here must match the one onForwardActionClick uses to find the fragment, or
        // the forward action silently does nothing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.posts_container_frame_layout, SetWinnersPostsFragment.newInstance(missionId),
                        "SetWinnersPostsFragment")
                .commit();
    }

    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);
        onBackPressed();
    }

    @Override
    public void onForwardActionClick(View view) {
        super.onForwardActionClick(view);
        SetWinnersPostsFragment postsFragment =
                (SetWinnersPostsFragment) getSupportFragmentManager().findFragmentByTag("SetWinnersPostsFragment");
        // If no fragment is registered under the tag, nothing is validated or submitted.
        if (postsFragment != null) {
            ArrayList<Long> selectedPostIds = new ArrayList<>();
            // Only PostListItem rows whose selected flag is set contribute ids; other row types
            // are skipped. For example, a header plus three posts with two selected gives a list
            // of two ids.
            Iterator<ListItem> items = postsFragment.itemAdapter.getAdapterItems().iterator();
            while (items.hasNext()) {
                ListItem listItem = items.next();
                if (listItem instanceof PostListItem) {
                    PostListItem postItem = (PostListItem) listItem;
                    if (postItem.selected) {
                        selectedPostIds.add(PostIds.idOf(
                                postItem.getPost(), PostIds.Kind.DEFAULT));
                    }
                }
            }
            // The dialog appears only when validateSelection accepts the list, and the lambda
            // captures that same list for submission.
            if (((BulkActionViewModel) viewModel).validateSelection(selectedPostIds)) {
                new AlertPopup.Builder(this)
                        .onPositive((dialog, which) -> confirmWinners(selectedPostIds, dialog, which))
                        .title(R.string.posts_set_winner_title)
                        .content(R.string.posts_set_winner_condition)
                        .positiveText(R.string.posts_set_winner_confirm)
                        .negativeText(R.string.cancel)
                        .build()
                        .show();
            }
        }
    }

    /**
     * The result of the submission is not returned here; it arrives through the done and
     * errorMessage observers registered in createViewModel.
     */
    private void confirmWinners(ArrayList<Long> selectedPostIds, AlertPopup dialog, DialogButton which) {
        ((BulkActionViewModel) viewModel).submit(selectedPostIds);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_set_winners;
    }

    @Override
    public final BulkActionViewModel createViewModel() {
        super.createViewModel();

        Application application = getApplication();
        BulkActionViewModel viewModel = ViewModelLookup.forActivity(this,
                new SetWinnersViewModelFactory(application, missionId)
        ).get(BulkActionViewModel.class);

        // Both observers are bound to this activity's lifecycle.
        viewModel.done.observe(this, this::closeIfDone);
        viewModel.errorMessage.observe(this, this::showMessage);

        return viewModel;
    }

}
