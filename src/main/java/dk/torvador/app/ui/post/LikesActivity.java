/*
 * Shows a paged list of the users who liked one post and opens a user's profile when that row is
 * tapped. initImagePicker reads the post id from the launch intent, and createViewModel builds an
 * IssueViewModel from that id, starts the first load and observes the view model's issues, its
 * end-of-pages flag and its error messages. initViews builds a four-section adapter (header,
 * likes, footer, loading row) and an endless-scroll listener that asks the view model for the next
 * page. The observers use the sections and the scroll listener created in initViews, so those must
 * exist before the first value is delivered.
 */
package dk.torvador.app.ui.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import dk.torvador.app.R;

import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.post.adapter.LikeItem;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractListItem;
import unnamed.BaseViewModel;
import unnamed.ColorCompat;
import unnamed.EndlessScrollListener;
import unnamed.IssueViewModel;
import unnamed.ItemDiffUtil;
import unnamed.KeyFactory;
import unnamed.IssueComment;
import unnamed.ListAdapterState;
import unnamed.LoadingItem;
import unnamed.NotificationViewModelFactory;
import unnamed.OnItemClickListener;
import unnamed.ProgressItem;
import unnamed.ReceiptItem;
import unnamed.ReceiptSectionHolder;
import unnamed.RecyclerViewObserver;
import unnamed.RecyclerViewUtils;
import unnamed.SectionAdapter;
import unnamed.ViewModelProviderCompat;

public class LikesActivity extends AbstractToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Extra key for the post id: createIntent writes it and initImagePicker reads it back.
     */
    private static final String postIdKey = KeyFactory.createKey("LikesActivity", "POST_ID");

    /**
     * Filled from the launch extras and handed to the view model factory, which scopes every load
     * to this post.
     */
    private long postId;

    /**
     * Shared with the observers: showLikes clears its loading flag after each page, and
     * onNoMoreIssuesChanged sets or clears its finished flag.
     */
    private EndlessScrollListener paginationListener;

    /**
     * Only the likes section changes with data; the header and footer each hold one fixed item,
     * and the loading section holds at most one progress row while a page is being fetched.
     */
    private ListAdapterState<LikeItem> likesSection;
    private ListAdapterState<ReceiptHeaderItem> headerSection;
    private ListAdapterState<ReceiptItem> footerSection;
    private ListAdapterState<LoadingItem> loadingSection;

    public static Intent createIntent(Context context, long postId) {
        Intent intent = new Intent(context, LikesActivity.class);
        intent.putExtra(postIdKey, postId);
        return intent;
    }

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);

        // A launch that skips createIntent has no extras and fails here, before any view or view
        // model is built.
        if (getIntent().getExtras() == null) {
            throw new RuntimeException("No extras passed");
        }

        // getLong gives 0 when the bundle exists but lacks the key, and the list is then requested
        // for post id 0.
        postId = getIntent().getExtras().getLong(postIdKey);
    }

    /**
     * A null list is ignored and leaves the refresh spinner and pagination state untouched;
     * otherwise each entry becomes a LikeItem, the spinner and progress row are removed, the new
     * list is applied and pagination is unlocked.
     */
    private void showLikes(List<IssueComment> likes) {
        if (likes == null) {
            return;
        }

        List<LikeItem> items = new ArrayList<>();
        for (IssueComment like : likes) {
            items.add(new LikeItem(like));
        }

        swipeRefreshLayout.setRefreshing(false);

        loadingSection.clear();

        // The whole mapped list is handed to ItemDiffUtil for the likes section, so each emission
        // carries every like loaded so far, not just the newest page.
        ItemDiffUtil.setItems(likesSection, items);

        // Until this is cleared the scroll listener does not request another page, so a page that
        // never arrives also blocks further paging.
        paginationListener.loading = false;
    }

    /**
     * Null is ignored; true stops the scroll listener from asking for more and removes any pending
     * progress row, and false allows paging again, for example after a refresh.
     */
    private void onNoMoreIssuesChanged(Boolean noMorePages) {
        if (noMorePages == null) {
            return;
        }

        if (noMorePages) {
            paginationListener.finished = true;

            loadingSection.clear();
        } else {
            paginationListener.finished = false;
        }
    }

    private void showMessage(String message) {
        if (message == null) {
            return;
        }

        showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        setTitleRes(R.string.likes_title);

        configureBackwardDefault();

        swipeRefreshLayout.setColorSchemeColors(ColorCompat.getColor(this, R.color.posts_refresh_first), ColorCompat.getColor(this, R.color.posts_refresh_second));
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerViewUtils.applyDefaults(recyclerView);

        likesSection = new ListAdapterState<>();
        headerSection = new ListAdapterState<>();
        footerSection = new ListAdapterState<>();
        loadingSection = new ListAdapterState<>();
        // List order is display order, and sectionIdAt relies on the header coming first and the
        // likes second.
        List<SectionAdapter> adapters = new ArrayList<SectionAdapter>() {{
            add(headerSection);
            add(likesSection);
            add(footerSection);
            add(loadingSection);
        }};

        RecyclerViewObserver concatAdapter = RecyclerViewObserver.create(adapters, null);
        recyclerView.setAdapter(concatAdapter);

        // The header and footer are added once and never cleared, so each always contributes
        // exactly one row.
        headerSection.add(new ReceiptHeaderItem[]{new ReceiptHeaderItem()});
        footerSection.add(new ReceiptItem[]{new ReceiptItem()});

        // The size provider reports 3 for rows inside the likes range and 0 for the header, footer
        // and loading rows.
        final ReceiptSectionHolder sectionHolder = ReceiptSectionHolder.builder(LikesActivity.this)
            .withDefaults()
            .withSizeProvider((section, position) -> sectionIdAt(section, position))
            .build();

        // Refresh the section decoration whenever the adapter content changes
        concatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                sectionHolder.invalidate(recyclerView);
            }

            @Override
            public final void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);

                sectionHolder.invalidate(recyclerView);
            }

            @Override
            public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);

                sectionHolder.invalidate(recyclerView);
            }
        });

        // Returns whatever onItemClick returns, which is true only for like rows.
        concatAdapter.onItemClickListener = (OnItemClickListener<AbstractListItem>) (view, adapter, item, position) -> onItemClick(view, adapter, item, position);

        paginationListener = new EndlessScrollListener(loadingSection) {
            @Override
            public final void onLoadMore() {
                // Posting defers the load until after the current scroll callback, so the adapter
                // is not changed while the RecyclerView is dispatching a scroll.
                recyclerView.post(() -> loadNextPage());
            }

            private void loadNextPage() {
                // Clearing first keeps at most one progress row even if another load starts before
                // the previous page arrives.
                loadingSection.clear();

                loadingSection.add(new LoadingItem[]{(LoadingItem) new ProgressItem().prepare()});

                ((IssueViewModel) viewModel).loadIssues();
            }
        };

        recyclerView.addOnScrollListener(paginationListener);
    }

    /**
     * Only the position is used. Example: with 1 header item and 5 likes, positions 1 to 5 return
     * 3, while position 0 (header) and position 6 (footer) return 0.
     */
    private long sectionIdAt(int section, int position) {
        int headerCount = headerSection.getItemCount();
        int likesCount = likesSection.getItemCount();

        if (position >= headerCount && position < (headerCount + likesCount)) {
            return 3; // likes
        } else {
            return 0; // other
        }
    }

    /**
     * Only like rows are handled: they open the liker's profile and return true; any other item
     * returns false.
     */
    private boolean onItemClick(View view, SectionAdapter adapter, AbstractListItem item, int position) {
        if (item instanceof LikeItem) {
            long userId = ((LikeItem) item).userId;
            startActivity(ProfileActivityImpl.createIntent(LikesActivity.this, userId));
            return true;
        }
        return false;
    }

    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);
        onBackPressed();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_likes;
    }

    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();

        // The factory takes postId, so the post id must already have been read from the intent
        // when this runs.
        IssueViewModel likesViewModel = ViewModelProviderCompat.of(this, new NotificationViewModelFactory(this.getApplication(), postId)).get(IssueViewModel.class);
        // Starts the first page at once; results arrive through the issues observer below.
        likesViewModel.refreshIssues();

        likesViewModel.issues.observe(this, this::showLikes);

        likesViewModel.noMoreIssues.observe(this, this::onNoMoreIssuesChanged);
        // Errors only show a long toast; they do not stop the refresh spinner or clear the
        // progress row.
        likesViewModel.errorMessage.observe(this, this::showMessage);

        return likesViewModel;
    }

    /**
     * Pull-to-refresh reloads from the first page; the spinner stays on until showLikes receives a
     * non-null list.
     */
    @Override
    public final void onRefresh() {
        ((IssueViewModel) viewModel).refreshIssues();
    }
}
