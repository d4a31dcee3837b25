/*
 * Shows the user's notifications in a sectioned list with pull-to-refresh and endless scrolling.
 * initArguments wires up the swipe layout, a four-section adapter, a click hook that opens post or
 * mission details, an item decoration and a scroll listener that adds a loading footer and asks
 * the view model for the next page. createViewModel starts a refresh and observes three streams.
 * notifications rebuilds the item rows, endReached stops or resumes paging, and loading drives the
 * refresh spinner. onNotificationsLoaded uses recyclerView, sectionDecoration and
 * loadMoreListener, so initArguments must have run before notifications are delivered. The
 * fragment also acts as item listener and host, turning person actions and user clicks into
 * profile screens and resolving user names through the view model's repository.
 */
package dk.torvador.app.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.mission.MissionDetailsActivityImpl;
import dk.torvador.app.ui.notification.adapter.items.NotificationItem;
import dk.torvador.app.ui.post.PostDetailsActivityImpl;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterDiff;
import unnamed.AdapterItem;
import unnamed.AdapterSection;
import unnamed.BaseFragment;
import unnamed.BaseFragmentLike;
import unnamed.ChannelMessage;
import unnamed.ColorCompat;
import unnamed.CommentNotificationItem;
import unnamed.EndlessScrollListener;
import unnamed.FooterItem;
import unnamed.ItemClickHook;
import unnamed.ListAdapterState;
import unnamed.LoadingItem;
import unnamed.MissionLaunchNotificationItem;
import unnamed.MissionNotification;
import unnamed.MissionReference;
import unnamed.MissionWinnerNotificationItem;
import unnamed.ModelAdapterItem;
import unnamed.NotificationData;
import unnamed.NotificationHost;
import unnamed.NotificationsViewModel;
import unnamed.PostNotification;
import unnamed.PostNotificationItem;
import unnamed.PostReference;
import unnamed.ReceiptItem;
import unnamed.ReceiptSectionHolder;
import unnamed.RecyclerViews;
import unnamed.SectionedAdapter;
import unnamed.BaseViewModel;
import unnamed.ViewModelLookup;

public class NotificationsFragment
        extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, NotificationItem.Listener, NotificationHost {

    private SectionedAdapter<ModelAdapterItem> adapter;
    /**
     * In the code shown, the footer holds at most the one loading row added by the scroll
     * listener. It is emptied when a page arrives or when the end is reached.
     */
    private ListAdapterState<FooterItem> footerSection;
    private ListAdapterState<NotificationItem> itemsSection;
    private EndlessScrollListener loadMoreListener;
    private ListAdapterState<ReceiptHeaderItem> headerSection;
    private ListAdapterState<ReceiptItem> messageSection;
    /**
     * An item decoration whose size per position comes from sectionIdAt.
     */
    private ReceiptSectionHolder sectionDecoration;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    public static BaseFragmentLike newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public final void initArguments(Bundle arguments) {
        super.initArguments(arguments);

        Context context = requireContext();

        swipeRefreshLayout.setColorSchemeColors(
                ColorCompat.getColor(context, R.color.refresh_progress_dark),
                ColorCompat.getColor(context, R.color.refresh_progress));
        swipeRefreshLayout.setOnRefreshListener(this);

        // Title and toolbar actions are set only when a listener is attached.
        if (listener != null) {
            listener.setTitle(R.string.nav_notifications);
            listener.resetActions();
        }

        // Tells the RecyclerView that content changes do not alter its own size, so it can skip
        // full re-layouts on updates.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerViews.setup(recyclerView);
        itemsSection = new ListAdapterState<>();
        headerSection = new ListAdapterState<>();
        messageSection = new ListAdapterState<>();
        footerSection = new ListAdapterState<>();

        // Sections display in this order: header, notifications, messages, footer. sectionIdAt
        // counts positions on that basis.
        ArrayList<AdapterSection> sectionHolders = new ArrayList<AdapterSection>() {
            {
                add(headerSection);
                add(itemsSection);
                add(messageSection);
                add(footerSection);
            }
        };

        adapter = SectionedAdapter.with(sectionHolders, null);
        adapter.withEventHook(new ItemClickHook() {
            @Override
            public final View onBind(RecyclerView.ViewHolder viewHolder) {
                // Only notification rows supply a view here, which is their cover image; every
                // other holder gets null.
                if (viewHolder instanceof NotificationItem.ViewHolder) {
                    return ((NotificationItem.ViewHolder) viewHolder).coverImageView;
                }
                return null;
            }

            @Override
            public final void onClick(View v, int position, SectionedAdapter adapter,
                              AdapterItem item) {
                // The cast assumes clicks come only from NotificationItem rows, matching the
                // holder check in onBind.
                NotificationItem notificationItem = (NotificationItem) item;
                Intent intent;

                // Post-related types open post details by the referenced post id, and both mission
                // types open mission details by the mission id. A missing reference or any other
                // type returns without starting anything. Note that COMMENT and
                // COMMENT_MENTION_EVENT items must implement PostNotification for the cast below.
                switch (notificationItem.type) {
                    case LIKE:
                    case COMMENT:
                    case MENTION:
                    case ISSUE_REGISTERED:
                    case ISSUE_SKIPPED:
                    case COMMENT_MENTION_EVENT:
                    case ISSUE_FIX:
                        PostNotification model = (PostNotification) notificationItem;

                        PostReference details = model.getPost();
                        if (details != null) {
                            intent = PostDetailsActivityImpl.createIntent(
                                    requireActivity(), details.id);
                            break;
                        }
                        return;
                    case MISSION_LAUNCH:
                    case MISSION_WINNER:
                        MissionNotification mission = (MissionNotification) notificationItem;

                        MissionReference rootMission = mission.getMission();
                        if (rootMission != null) {
                            intent = MissionDetailsActivityImpl.createIntent(
                                    requireActivity(), rootMission.id);
                            break;
                        }
                        return;
                    default:
                        return;
                }

                // Only the two break paths reach this line, so intent is always set here.
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        sectionDecoration = ReceiptSectionHolder
                .with(requireContext())
                .defaults()
                .withSizeLookup((index, position) ->
                        sectionIdAt(index, position))
                .build();

        loadMoreListener = new EndlessScrollListener(footerSection) {
            @Override
            public final void onLoadMore() {
                // Posting defers the footer change and the load request to a later pass instead of
                // changing adapter contents inside the scroll callback.
                recyclerView.post(() -> refreshFooter());
            }

            private void refreshFooter() {
                // Clearing first keeps the footer at a single loading row even if onLoadMore fires
                // repeatedly.
                footerSection.clear();
                footerSection.add(new FooterItem[]{(FooterItem) new LoadingItem().build()});
                ((NotificationsViewModel) viewModel).loadMore();
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);

        // Both calls receive the same decoration, adapter and sections that onNotificationsLoaded
        // later passes to updateReceiptSections.
        scheduleListUpdate(recyclerView, sectionDecoration, adapter, itemsSection, headerSection,
                messageSection);
        observeListChanges(recyclerView, sectionDecoration, adapter, itemsSection, headerSection,
                messageSection);
    }

    /**
     * The notification rows, positions from headerCount up to headerCount + itemCount, get 3, and
     * all others get 0. For example, 1 header, 10 items and 2 messages give positions 1 to 10 the
     * value 3. index is not used.
     */
    private long sectionIdAt(int index, int position) {
        final int headerCount = headerSection.size();
        final int itemCount = itemsSection.size();
        final boolean isNotificationItem = position >= headerCount
                && position < headerCount + itemCount;

        if (isNotificationItem) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * true marks paging finished and removes the loading footer, false lets the listener load
     * again, and null is ignored.
     */
    private void updateLoadingState(Boolean noMorePages) {
        if (noMorePages == null) return;
        if (noMorePages) {
            loadMoreListener.finished = true;
            footerSection.clear();
        } else {
            loadMoreListener.finished = false;
        }
    }

    private void onRefreshingChanged(Boolean isRefreshing) {
        if (isRefreshing == null) return;

        // The state change is posted to the swipe layout's queue, and setRefreshingState checks
        // for null because the view may be gone by the time the post runs.
        swipeRefreshLayout.post(() -> setRefreshingState(isRefreshing));
    }

    private void setRefreshingState(Boolean isRefreshing) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * Guarded because the call is posted and may run after the view has been released.
     */
    private void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public final void onRefresh() {
        ((NotificationsViewModel) viewModel).refresh();
    }

    @Override
    public final void onNotificationAction(long id, int action) {
        // Only the PERSON action is handled; every other action value is ignored.
        if (action == NotificationItem.Listener.Action.PERSON) {
            startActivity(ProfileActivityImpl.createIntent(requireActivity(), id));
        }
    }

    @Override
    public final String getUserName(long id) {
        // Falls back to a generic name string when the repository does not know the user.
        final NotificationsViewModel viewModel = (NotificationsViewModel) this.viewModel;
        ChannelMessage knownUser = viewModel.repository.findUser(id);
        if (knownUser != null) {
            return knownUser.getName();
        } else {
            return requireContext().getString(R.string.feed_commentor_name);
        }
    }

    @Override
    public final void onUserClick(long id) {
        startActivity(ProfileActivityImpl.createIntent(requireContext(), id));
    }

    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();
        final NotificationsViewModel notificationsViewModel =
                ViewModelLookup.forFragment(this, null)
                        .get(NotificationsViewModel.class);
        // A refresh is requested before the observers below are registered.
        notificationsViewModel.refresh();

        notificationsViewModel.notifications.observe(this,
                notifications -> onNotificationsLoaded(notifications));
        notificationsViewModel.endReached.observe(this,
                noMorePages -> updateLoadingState(noMorePages));
        notificationsViewModel.loading.observe(this,
                isRefreshing -> onRefreshingChanged(isRefreshing));

        return notificationsViewModel;
    }

    private void onNotificationsLoaded(List<? extends NotificationData> notificationViewModels) {
        if (notificationViewModels == null) return;

        // The spinner is stopped as soon as data arrives, whatever the loading stream reports.
        swipeRefreshLayout.setRefreshing(false);

        List<NotificationItem> items = new ArrayList<>();
        for (NotificationData vm : notificationViewModels) {
            NotificationItem notificationModel = null;
            // LIKE, MENTION and the three ISSUE types become post items, the two comment types
            // become comment items, and each mission type has its own item class. The fragment is
            // passed twice, presumably once as item listener and once as host.
            switch (vm.getType()) {
                case LIKE:
                case MENTION:
                case ISSUE_REGISTERED:
                case ISSUE_SKIPPED:
                case ISSUE_FIX:
                    notificationModel = new PostNotificationItem(vm, this,
                            this);
                    break;
                case COMMENT:
                case COMMENT_MENTION_EVENT:
                    notificationModel = new CommentNotificationItem(vm, this,
                            this);
                    break;
                case MISSION_LAUNCH:
                    notificationModel = new MissionLaunchNotificationItem(vm, this,
                            this);
                    break;
                case MISSION_WINNER:
                    notificationModel = new MissionWinnerNotificationItem(vm, this,
                            this);
                    break;
            }
            items.add(notificationModel);
        }

        // The count is taken before the diff, so it reflects the list as it was. For example, the
        // first load with 0 rows posts a scroll to the top, while a later page arriving with 20
        // rows already shown leaves the position alone.
        final int currentItemsCount = RecyclerViews.itemCount(recyclerView);

        AdapterDiff.set(itemsSection, items);

        // The page has arrived, so the loading row is removed.
        footerSection.clear();

        updateReceiptSections(recyclerView, sectionDecoration, adapter, itemsSection, headerSection,
                messageSection);
        if (currentItemsCount <= 0) {
            recyclerView.post(() -> scrollToTop());
        }
        // The listener's loading flag is cleared only after the new rows and sections are in
        // place, so another load can start only after that.
        loadMoreListener.loading = false;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_notifications;
    }

}
