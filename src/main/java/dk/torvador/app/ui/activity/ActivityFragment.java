/*
 * The home feed screen, built as one list with three sections: missions on top, posts below, and a
 * progress row at the end. The view model drives it: the observers registered in createViewModel
 * turn post, mission, user and paging updates into rows. Taps on a post's like, translate and menu
 * views call the view model, and its later updates replace that row. The observers use the
 * sections, the scroll listener and the panel that onViewsReady sets up, so they rely on it having
 * run first. Fetching happens on resume and on pull to refresh, and further pages are asked for
 * when scrolling reaches the end.
 */
package dk.torvador.app.ui.activity;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dk.torvador.app.R;
import dk.torvador.app.ui.activity.common.ActivityPanelWrapper;
import dk.torvador.app.ui.mission.MissionDetailsActivityImpl;
import dk.torvador.app.ui.post.ChooseAffinitiesDialogFragment;
import dk.torvador.app.ui.post.CreatePostActivity;
import dk.torvador.app.ui.post.PostDetailsActivityImpl;
import dk.torvador.app.ui.post.PostHeaderMenu;
import dk.torvador.app.ui.post.adapter.post.AbstractPostDetailsHeaderItem;
import dk.torvador.app.ui.post.content.ContentViewActivity;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import unnamed.AdapterDiff;
import unnamed.BaseFragment;
import unnamed.ChannelMessage;
import unnamed.EndlessScrollListener;
import unnamed.Event;
import unnamed.FeedViewModel2;
import unnamed.IdCodec;
import unnamed.ItemBase;
import unnamed.ItemClickListener;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.MediaPostHeaderItem;
import unnamed.MissionRow;
import unnamed.MissionSubjectLoader;
import unnamed.Post;
import unnamed.PostDetails;
import unnamed.PostItem;
import unnamed.PostItemListener;
import unnamed.ProgressItem;
import unnamed.RecyclerViewObserver;
import unnamed.ShareMentionCommander;
import unnamed.TaskExecutor;
import unnamed.TextPostHeaderItem;
import unnamed.User;

/**
 * The home feed: the own user's counters, the missions of the user's sites, then the posts of
 * those sites, newest first, paged at the end. Posts can be liked and translated here, and changed
 * through their menu as on the post's screen; a tap opens a post or a mission. The sites shown can
 * be narrowed, and a new post can be started.
 */
public class ActivityFragment extends BaseFragment<FeedViewModel2> implements PostItemListener, ShareMentionCommander,
        ChooseAffinitiesDialogFragment.SelectionListener {

    /**
     * Argument key under which newInstance stores the refresh-on-open flag that onResume reads.
     */
    private static final String REFRESH_ON_OPEN_KEY = KeyFactory.createKey("ActivityFragment", "REFRESH_ON_OPEN");

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.activityPanelLayout)
    View activityPanelLayout;
    @BindView(R.id.siteFilterTextView)
    TextView siteFilterTextView;

    /**
     * The three sections, in the order onViewsReady gives them to the adapter, which is also their
     * order on screen: missions, posts, then the paging progress row.
     */
    private final ListAdapterState<MissionRow> missionSection = new ListAdapterState<>();
    private final ListAdapterState<AbstractPostDetailsHeaderItem> postSection = new ListAdapterState<>();
    private final ListAdapterState<ProgressItem> progressSection = new ListAdapterState<>();
    /**
     * One pool for the whole fragment, handed to every post row through getRecycledViewPool.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * isoDateFormat reads the mission dates in parse; displayDateFormat is passed to each
     * MissionRow.
     */
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    private RecyclerViewObserver<ItemBase> adapter;
    private EndlessScrollListener endlessScrollListener;
    private ActivityPanelWrapper panelWrapper;
    /**
     * False until the first onResume has run, so only that first resume depends on the
     * refresh-on-open argument.
     */
    private boolean opened;

    /**
     * With refreshOnOpen the feed is fetched from the server as soon as the screen opens;
     * otherwise the stored feed shows until the user pulls to refresh or comes back to it.
     */
    public static ActivityFragment newInstance(boolean refreshOnOpen) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putBoolean(REFRESH_ON_OPEN_KEY, refreshOnOpen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_activity;
    }

    @Override
    public FeedViewModel2 createViewModel() {
        final Application application = requireActivity().getApplication();
        // The factory ignores modelClass and builds a MissionSubjectLoader. ViewModelProvider
        // keeps the model per fragment, so the factory runs only when no model is stored yet.
        FeedViewModel2 viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new MissionSubjectLoader(application, true, null, null);
            }
        }).get(MissionSubjectLoader.class);
        // A post list replaces the whole post section. Either mission list rebuilds the mission
        // section from the current values of both lists.
        viewModel.postItems.observe(this, this::showPosts);
        viewModel.missionItems.observe(this, missions -> showMissions());
        viewModel.homeMissions.observe(this, missions -> showMissions());
        // A changed or a removed post replaces the row with the same id; replacePost ignores a
        // post that is not in the list.
        viewModel.postChanged.observe(this, this::replacePost);
        viewModel.postRemoved.observe(this, this::replacePost);
        // The one post added back is a translated one (translatePost).
        viewModel.postAdded.observe(this, post -> replacePost(post, true));
        viewModel.currentUser.observe(this, this::showCounters);
        // Null counts as not loading.
        viewModel.loading.observe(this, loading -> swipeRefreshLayout.setRefreshing(Boolean.TRUE.equals(loading)));
        // refreshing is set once a page comes back empty (paging ends) and cleared on a new fetch.
        viewModel.refreshing.observe(this, this::onEndReached);
        // On failure the progress row goes away and the listener's loading flag is cleared, as
        // showPosts does when a page arrives.
        viewModel.error.observe(this, failed -> {
            if (Boolean.TRUE.equals(failed)) {
                progressSection.clear();
                endlessScrollListener.loading = false;
            }
        });
        viewModel.errorMessage.observe(this, message -> {
            if (message != null) showToast(message, Toast.LENGTH_SHORT);
        });
        return viewModel;
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Title and actions are set only when a listener is attached.
        if (listener != null) {
            listener.setTitle(R.string.home_title);
            listener.resetActions();
        }
        // Created here, before any user update can reach showCounters, which writes to it.
        panelWrapper = new ActivityPanelWrapper(activityPanelLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        List<ListAdapterState<?>> sections = new ArrayList<>();
        sections.add(missionSection);
        sections.add(postSection);
        sections.add(progressSection);
        adapter = RecyclerViewObserver.create(sections, null);
        // A tap on a row goes to onRowClicked, which opens a post or a mission and returns false
        // for anything else.
        adapter.onClickListener = (view, section, item, position) -> onRowClicked(item);
        // Each of the three listeners below picks one view inside post rows. getClickableView
        // returns null for every other holder, so mission and progress rows get none of these
        // clicks.
        adapter.addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                return holder instanceof AbstractPostDetailsHeaderItem.ViewHolder
                        ? ((AbstractPostDetailsHeaderItem.ViewHolder) holder).likeContainerLinearLayout : null;
            }

            @Override
            public void onClick(View view, int position, RecyclerViewObserver observer, ItemBase item) {
                // Shown at once; the server's answer replaces the row, a failure restores it.
                AbstractPostDetailsHeaderItem post = (AbstractPostDetailsHeaderItem) item;
                post.liked = !post.liked;
                // Example: liked false with likeCount 4 becomes liked true with likeCount 5; a
                // second tap goes back to 4.
                post.likeCount += post.liked ? 1 : -1;
                observer.notifyItemChanged(position);
                // The row's identifier is converted with IdCodec.toRawId before it reaches the
                // view model, as everywhere a post id leaves a row in this fragment.
                viewModel.setPostLiked(IdCodec.toRawId(post.getIdentifier(), IdCodec.IdType.POST), post.liked);
            }
        });
        adapter.addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                return holder instanceof AbstractPostDetailsHeaderItem.ViewHolder
                        ? ((AbstractPostDetailsHeaderItem.ViewHolder) holder).translateTextView : null;
            }

            @Override
            public void onClick(View view, int position, RecyclerViewObserver observer, ItemBase item) {
                // As on the post's screen: a translated row shows its original again without a request.
                AbstractPostDetailsHeaderItem post = (AbstractPostDetailsHeaderItem) item;
                if (post.translated) {
                    post.translated = false;
                } else {
                    // translating stays set on this row until postAdded brings the translated
                    // post, and replacePost(post, true) swaps in a new row.
                    post.translating = true;
                    viewModel.translatePost(IdCodec.toRawId(post.getIdentifier(), IdCodec.IdType.POST));
                }
                observer.notifyItemChanged(position);
            }
        });
        adapter.addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                return holder instanceof AbstractPostDetailsHeaderItem.ViewHolder
                        ? ((AbstractPostDetailsHeaderItem.ViewHolder) holder).menuImageView : null;
            }

            @Override
            public void onClick(View view, int position, RecyclerViewObserver observer, ItemBase item) {
                AbstractPostDetailsHeaderItem post = (AbstractPostDetailsHeaderItem) item;
                long postId = IdCodec.toRawId(post.getIdentifier(), IdCodec.IdType.POST);
                // The three callbacks edit the text, set the status to FIXED and delete the post,
                // each by the postId taken at tap time. The row is then updated through the view
                // model's postChanged or postRemoved.
                PostHeaderMenu.show(requireActivity(), view, post, postId,
                        (dialog, text) -> viewModel.setPostText(postId, text.toString()),
                        (dialog, action) -> viewModel.setPostStatus(postId, Post.Status.FIXED),
                        (dialog, action) -> viewModel.deletePost(postId));
            }
        });
        recyclerView.setAdapter(adapter);
        endlessScrollListener = new EndlessScrollListener(progressSection) {
            @Override
            public void onLoadMore() {
                // Posted to the view because RecyclerView does not allow adapter changes inside a
                // scroll callback. The progress row then shows while the page loads.
                recyclerView.post(() -> {
                    progressSection.setItems(new ProgressItem());
                    // The next page after the last post shown.
                    viewModel.refresh();
                });
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);
        // Pull to refresh fetches in the same way as onResume.
        swipeRefreshLayout.setOnRefreshListener(() -> viewModel.fetchMissions(false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back (from a new post, say) always fetches again.
        if (opened || getArguments() != null && getArguments().getBoolean(REFRESH_ON_OPEN_KEY)) {
            viewModel.fetchMissions(false);
        }
        opened = true;
    }

    /**
     * Returns whether the tap was handled; progress rows and anything else give false.
     */
    private boolean onRowClicked(Object item) {
        if (item instanceof AbstractPostDetailsHeaderItem) {
            long postId = IdCodec.toRawId(((AbstractPostDetailsHeaderItem) item).getIdentifier(), IdCodec.IdType.POST);
            startActivity(PostDetailsActivityImpl.createIntent(requireContext(), postId));
            return true;
        }
        if (item instanceof MissionRow) {
            startActivity(MissionDetailsActivityImpl.createIntent(requireContext(), ((MissionRow) item).getMissionId()));
            return true;
        }
        return false;
    }

    @OnClick(R.id.createPostButton)
    void onCreatePostClicked() {
        startActivity(CreatePostActivity.newIntent(requireContext()));
    }

    @OnClick(R.id.siteFilterTextView)
    void onSiteFilterClicked() {
        // Shown as a child so that it is among the fragments that onAffinitiesSelected looks
        // through and dismisses.
        new ChooseAffinitiesDialogFragment().show(getChildFragmentManager());
    }

    @Override
    public void onAffinitiesSelected(List<Long> ids) {
        // Dismisses every child of this dialog type; allowing state loss lets the dismissal go
        // through even after the state has been saved.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof ChooseAffinitiesDialogFragment) {
                ((ChooseAffinitiesDialogFragment) child).dismissAllowingStateLoss();
            }
        }
        // An empty selection stands for all sites.
        siteFilterTextView.setText(ids.isEmpty() ? R.string.feed_all_sites : R.string.feed_chosen_sites);
        viewModel.setSiteIds(ids);
    }

    private AbstractPostDetailsHeaderItem toRow(PostDetails post) {
        // Text posts get a TextPostHeaderItem, and every other content type gets a
        // MediaPostHeaderItem.
        return post.getContentType() == Post.ContentType.TEXT
                ? new TextPostHeaderItem(post, requireContext(), this)
                : new MediaPostHeaderItem(post, requireContext(), this, this);
    }

    private void showPosts(List<PostItem> posts) {
        // A null list leaves the rows as they are. Otherwise the whole post section is rebuilt
        // from the full list each time.
        if (posts == null) return;
        List<AbstractPostDetailsHeaderItem> rows = new ArrayList<>();
        for (PostItem post : posts) {
            rows.add(toRow(post));
        }
        // The progress row is removed, then the rows are set, then the loading flag is cleared so
        // the scroll listener can ask for the next page.
        progressSection.clear();
        keepTop(() -> AdapterDiff.set(postSection, rows));
        endlessScrollListener.loading = false;
    }

    /** Rows put in above the first one shown would stay out of sight: a feed read from its top stays there. */
    private void keepTop(Runnable update) {
        // findFirstVisibleItemPosition gives -1 when nothing is laid out, which also counts as the
        // top. Example: first visible 0 and two missions put in above, so the list scrolls back to
        // 0 and shows them.
        boolean atTop = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() <= 0;
        update.run();
        if (atTop) recyclerView.scrollToPosition(0);
    }

    private void replacePost(PostItem post) {
        replacePost(post, false);
    }

    /** A translated row shows the post's text, which is then its translation. */
    private void replacePost(PostItem post, boolean translated) {
        if (post == null) return;
        // A post with no row here (index -1) is ignored, so this never adds a row.
        int index = postSection.indexOfId(IdCodec.toKey(post.getId(), IdCodec.IdType.POST));
        if (index == -1) return;
        // The current rows are copied, and only the one at index is swapped for a row built fresh
        // from the post.
        List<AbstractPostDetailsHeaderItem> rows = new ArrayList<>(postSection.getItems());
        AbstractPostDetailsHeaderItem row = toRow(post);
        // Set after toRow, so every replaced row is untranslated unless it came through postAdded.
        row.translated = translated;
        rows.set(index, row);
        AdapterDiff.set(postSection, rows);
    }

    /** Running missions first, then won missions. */
    private void showMissions() {
        // Both lists are read from the view model each time, so an update of one list does not
        // drop the rows of the other.
        List<MissionRow> rows = new ArrayList<>();
        addMissions(rows, viewModel.missionItems.getValue());
        addMissions(rows, viewModel.homeMissions.getValue());
        keepTop(() -> AdapterDiff.set(missionSection, rows));
    }

    private void addMissions(List<MissionRow> rows, List<Event> missions) {
        if (missions == null) return;
        long now = System.currentTimeMillis();
        for (Event mission : missions) {
            // The last argument is true only when the start date lies after now. A missing or
            // unreadable start date parses to 0 and so counts as started.
            MissionRow row = new MissionRow(mission.getId(), mission.getName(), displayDateFormat, parse(mission.getEndDate()),
                    mission.getImageUrl(), null, parse(mission.getStartDate()) > now);
            // A row equal to one already added is skipped, so a mission that is in both lists
            // shows once, at its first place.
            if (!rows.contains(row)) rows.add(row);
        }
    }

    /** 0 when the date is missing or not "yyyy-MM-dd". */
    private long parse(String date) {
        try {
            // SimpleDateFormat reads the date as midnight in the device's default time zone.
            return date == null ? 0L : isoDateFormat.parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0L;
        }
    }

    private void onEndReached(Boolean ended) {
        // Null counts as not finished. Once finished, the progress row is removed and the loading
        // flag is cleared.
        endlessScrollListener.finished = Boolean.TRUE.equals(ended);
        if (endlessScrollListener.finished) {
            progressSection.clear();
            endlessScrollListener.loading = false;
        }
    }

    private void showCounters(User user) {
        // Without counters the panel keeps the values it shows.
        if (user == null || user.getCounters() == null) return;
        panelWrapper.setIssueCount(user.getCounters().getIssues());
        panelWrapper.setCommentCount(user.getCounters().getComments());
        panelWrapper.setLikeCount(user.getCounters().getLikes());
    }

    @Override
    public int getContentFilter(Post.Status type) {
        // Every status gets ALL.
        return PostItemListener.ContentFilter.ALL;
    }

    @Override
    public TaskExecutor getExecutor() {
        return getTaskExecutor();
    }

    @Override
    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        return recycledViewPool;
    }

    @Override
    public void onContentClicked(long id, int index) {
        startActivity(ContentViewActivity.createIntent(requireContext(), IdCodec.toRawId(id, IdCodec.IdType.POST), index));
    }

    @Override
    public String getMentionName(long userId) {
        // Null when the repository does not know the user.
        ChannelMessage user = viewModel.repository.findUser(userId);
        return user != null ? user.getName() : null;
    }

    @Override
    public void onMentionClick(long userId) {
        startActivity(ProfileActivityImpl.createIntent(requireContext(), userId));
    }
}
