/*
 * Shows one post and its comments in a sectioned list, and lets the viewer comment, like,
 * translate, moderate and delete. The post id comes from the launching intent, and createViewModel
 * builds the view model for that id. A private handler observes each view model output, rewrites
 * one list section and notifies the adapter. Six ListAdapterState sections feed one
 * RecyclerViewObserver in a fixed order, and click listeners on row subviews turn taps into view
 * model calls or new screens. Subclasses get the first say on moderation results through
 * handleManageAction, before onSend applies its own status updates.
 */
package dk.torvador.app.ui.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.LoadingErrorItem;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.dialogs.ShareDialog;
import dk.torvador.app.ui.post.adapter.CommentItem;
import dk.torvador.app.ui.post.adapter.post.AbstractPostDetailsHeaderItem;
import dk.torvador.app.ui.post.content.ContentViewActivity;
import dk.torvador.app.ui.profile.ProfileActivityImpl;
import dk.torvador.app.ui.view.ShareFloatingActionImageView;
import dk.torvador.app.ui.view.mention.ShareMentionEditText;

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityConfig;
import unnamed.AdapterSection;
import unnamed.ChannelMessage;
import unnamed.Comment;
import unnamed.ConfirmDialog;
import unnamed.ContainerHelper;
import unnamed.DetailFactory;
import unnamed.DetailViewModel;
import unnamed.DialogAction;
import unnamed.EndlessScrollListener;
import unnamed.Entry;
import unnamed.IdCodec;
import unnamed.ItemBase;
import unnamed.ItemClickFilter;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.ListItem;
import unnamed.ListUtils;
import unnamed.ManageActionHandler;
import unnamed.MediaPostHeaderItem;
import unnamed.PostDetails;
import unnamed.PostHeaderItem;
import unnamed.PostItemListener;
import unnamed.PostUserSubjectLoader;
import unnamed.Post;
import unnamed.ProgressItem;
import unnamed.ProgressItemFactory;
import unnamed.ReceiptItem;
import unnamed.ReceiptSectionHolder;
import unnamed.RecyclerViewObserver;
import unnamed.RoleConfig;
import unnamed.TaskExecutor;
import unnamed.TextPostHeaderItem;
import unnamed.TransitionBuilder;
import unnamed.TransitionUtils;
import unnamed.User3;
import unnamed.ViewModelBase;
import unnamed.ViewModelLoader;
import unnamed.ColorCompat;

/**
 * Abstract because handleManageAction is left to subclasses; the implemented interfaces make this
 * activity the listener for pull-to-refresh, dialog results, moderation results, mention input and
 * post row events.
 */
public abstract class AbstractPostDetailsActivity extends AbstractToolbarActivity implements

    SwipeRefreshLayout.OnRefreshListener,
    ShareDialog.DialogResultListener,
    AbstractManagePostDialogFragment.OnSendListener,
    ShareMentionEditText.MentionListener,
    PostItemListener,
    ActivityConfig,
    ManageActionHandler {

    /**
     * Key under which the launching intent carries the post id; initImagePicker reads it with
     * getLong.
     */
    static final String postIdKey = KeyFactory.buildKey("AbstractPostDetailsActivity", "POST_ID");
    /**
     * Key for a comment id inside a Bundle; onDialogResult reads the id of the comment to delete
     * under this key.
     */
    private static final String commentIdKey = KeyFactory.buildKey("AbstractPostDetailsActivity", "COMMENT_ID");

    @BindView(R.id.relativeLinearLayout)
    LinearLayout commentContainerLinearLayout;

    @BindView(R.id.status_message_auto_complete)
    ShareMentionEditText commentEditText;

    @BindView(R.id.post_comment)
    ImageView postCommentImageView;

    /**
     * The post list; every scroll helper and the section decoration work on this view.
     */
    @BindView(R.id.recycler_view_simple)
    Container container;

    /**
     * Floating button that jumps to the last row; updateScrollToEndButton hides it while the last
     * row is already the current position.
     */
    @BindView(R.id.backwardImageView)
    ShareFloatingActionImageView shareFloatingActionImageView;

    @BindView(R.id.refresh_recyclerview_container)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * A single pool kept for the activity's lifetime; getRecycledViewPool hands out this same
     * instance on every call, so views recycled by one consumer can be reused by another.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Sections in adapter order. The receipt header and footer each get one fixed item in
     * initViews, the post header is replaced with a one-item list, and progress and error are only
     * ever given a single item.
     */
    private ListAdapterState<ReceiptHeaderItem> receiptHeaderSection;
    private ListAdapterState<AbstractPostDetailsHeaderItem> headerSection;
    private ListAdapterState<CommentItem> commentSection;
    private ListAdapterState<ReceiptItem> footerSection;
    private ListAdapterState<LoadingErrorItem> errorSection;
    private ListAdapterState<ProgressItem> progressSection;

    /**
     * Reattached after every insert, remove or move so its drawing follows the current section
     * sizes.
     */
    private ReceiptSectionHolder sectionDecoration;
    private RecyclerViewObserver<ListItem> adapter;
    private ShareMentionEditText.MentionAdapter mentionAdapter;

    /**
     * Drives paging; showComments clears its loading flag and onEndReachedChanged sets or clears
     * its finished flag.
     */
    private EndlessScrollListener endlessScrollListener;
    /**
     * True when the viewer's role is in MODERATOR_ROLES; getContentFilter then returns ALL
     * whatever the post status.
     */
    private boolean restricted;
    /**
     * Set once in initImagePicker and later used for the view model factory, the likes screen and
     * the header menu.
     */
    private long postId;

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);
        // Extras are required, so the activity fails fast instead of loading an unknown post. If
        // extras exist but lack the key, Bundle.getLong returns 0.
        if (getIntent().getExtras() == null) {
            throw new RuntimeException("No extras passed");
        }
        postId = getIntent().getExtras().getLong(postIdKey);
    }

    private void updateRole(User3 me) {
        // Runs whenever ownerInfo emits; a null user is turned into a null role before the
        // membership check.
        User3.Role role = me != null ? me.getRoleEnum() : null;
        restricted = RoleConfig.MODERATOR_ROLES.contains(role);
    }

    /**
     * A null post closes the screen. Otherwise it stops the swipe spinner started by onRefresh and
     * rebuilds the header row.
     */
    private void onPostLoaded(PostDetails item) {
        if (item == null) {
            finish();
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        updateHeaderFromPost(item);
    }

    private void updateHeader(PostDetails item) {
        if (item == null) return;

        // The header is looked up by the post id encoded as a POST key, the same encoding the
        // header item uses as its identifier.
        int position = headerSection.indexOfId(IdCodec.toKey(item.getId(), IdCodec.IdType.POST));

        AbstractPostDetailsHeaderItem header = headerSection.getItem(position);
        header.text = item.getText();
        header.translated = true;
        header.translating = false;

        // Payload 1 asks for a partial rebind of the existing row instead of a full replacement.
        adapter.notifyItemChanged(
            headerSection.toAdapterPosition(position),
            1,
            null
        );
    }

    /**
     * Each entry becomes a CommentItem with this activity as its listener, and the whole comment
     * section is replaced. The progress row is dropped and the loading flag is cleared so the
     * endless scroll listener can request the next page, then the scroll-to-end button is shown.
     */
    private void showComments(List<Entry> items) {
        if (items == null) return;

        List<CommentItem> converted = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Comment comment = items.get(i);
            CommentItem item = new CommentItem(comment, this);
            converted.add(item);
        }

        progressSection.clear();
        ListUtils.replaceItems(commentSection, converted);
        endlessScrollListener.loading = false;

        shareFloatingActionImageView.show();
    }

    /**
     * Rebinds the matching comment row with the translated comment from savedItem, marks the
     * translation as shown and ends its translating state.
     */
    private void updateComment(Comment item) {
        if (item == null) return;

        int position = commentSection.indexOfId(IdCodec.toKey(item.getId(), IdCodec.IdType.COMMENT));

        CommentItem commentItem = commentSection.getItem(position);
        commentItem.bind(item);
        commentItem.showTranslation = true;
        commentItem.translating = false;

        adapter.notifyItemChanged(
            commentSection.toAdapterPosition(position),
            1,
            null
        );
    }

    /**
     * Rebinds the matching comment row with the original comment published to pendingEntry by the
     * comment translate click.
     */
    private void showOriginalComment(Comment item) {
        if (item == null) return;

        int position = commentSection.indexOfId(IdCodec.toKey(item.getId(), IdCodec.IdType.COMMENT));

        CommentItem commentItem = commentSection.getItem(position);
        commentItem.bind(item);
        adapter.notifyItemChanged(commentSection.toAdapterPosition(position), 1, null);
    }

    /**
     * True stops endless paging and removes the progress row. False lets paging run again; null is
     * ignored.
     */
    private void onEndReachedChanged(Boolean value) {
        if (value == null) return;

        if (value) {
            endlessScrollListener.finished = true;
            progressSection.clear();
        } else {
            endlessScrollListener.finished = false;
        }
    }

    /**
     * Fed by the busy output after a comment is sent. Inputs disabled in onPostCommentClicked are
     * re-enabled whatever the value, and only true clears the field, hides the keyboard and
     * scrolls to the newest row.
     */
    private void onCommentPosted(Boolean value) {
        if (value == null) return;

        commentEditText.setEnabled(true);
        postCommentImageView.setEnabled(true);
        if (value) {
            commentEditText.setText("");
            hideKeyboard();
            scrollToEnd();
        }
    }

    private void onErrorChanged(Boolean value) {
        if (value == null) return;

        // Clearing first keeps at most one error row. On true the progress row is removed so the
        // error row takes its place at the end of the list.
        errorSection.clear();
        if (value) {
            progressSection.clear();
            errorSection.setItems(new LoadingErrorItem[]{new LoadingErrorItem<>(true)});
            postScrollToEndIfAtEnd();
        }
    }

    private void onToastChanged(Boolean value) {
        if (value == null) return;

        // Only true shows the send-failure snackbar; false leaves the screen unchanged.
        if (value) {
            showSnackbar(getString(R.string.message_send_failed), 1);
        }
    }

    private void onToast(String value) {
        if (value == null) return;

        showToast(value, Toast.LENGTH_LONG);
    }

    /**
     * Replaces every suggestion in the mention adapter with the new list and opens the dropdown
     * under the comment field.
     */
    private void showMentionSuggestions(List userList) {
        if (userList == null) return;

        mentionAdapter.clear();
        mentionAdapter.addAll(userList);
        commentEditText.showDropDown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the ManagePostActivity result started with request code 9017 from the
        // header label click, and only on RESULT_OK. The action and post id are read back from the
        // result and routed through onSend, just like a send from the manage dialog.
        if (requestCode == 9017 && resultCode == RESULT_OK) {
            AbstractManagePostDialogFragment.SendAction action = ManagePostActivity.getAction(data);
            long postId = ManagePostActivity.getPostId(data);
            onSend(postId, action, data.getExtras());
        }
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleRes(R.string.navigation_item_translate);
        configureBackwardDefault();

        // The send icon starts hidden; onTextChanged shows it once the field holds non-blank text.
        setCommentBarVisible(false);

        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeColors(
            ColorCompat.getColor(this, R.color.colorAccent),
            ColorCompat.getColor(this, R.color.colorPrimaryDark)
        );
        swipeRefreshLayout.setOnRefreshListener(this);

        // Layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Fixed size lets the list skip relayout of its own bounds when rows are inserted or
        // removed.
        container.setHasFixedSize(true);
        container.setLayoutManager(layoutManager);
        ContainerHelper.setup(container);

        // The sections must exist before the adapter is created, because the adapter receives them
        // as its section list.
        receiptHeaderSection = new ListAdapterState<>();
        headerSection = new ListAdapterState<>();
        commentSection = new ListAdapterState<>();
        footerSection = new ListAdapterState<>();
        progressSection = new ListAdapterState<>();
        errorSection = new ListAdapterState<>();

        // The order of these sections fixes the adapter positions: receipt header, post header,
        // comments, footer, progress, error. toAdapterPosition, sectionIdAt and the position-2
        // scroll in the comment-count click all depend on this order.
        adapter = RecyclerViewObserver.create(new ArrayList<AdapterSection>() {{
            add(receiptHeaderSection);
            add(headerSection);
            add(commentSection);
            add(footerSection);
            add(progressSection);
            add(errorSection);
        }}, null);

        container.setAdapter(adapter);

        // One fixed item each, so once the post header is loaded it sits at adapter position 1 and
        // the comments start at position 2.
        receiptHeaderSection.setItems(new ReceiptHeaderItem[]{new ReceiptHeaderItem()});
        footerSection.setItems(new ReceiptItem[]{new ReceiptItem()});

        // The decoration asks sectionIdAt for the section id of each adapter position.
        sectionDecoration = ReceiptSectionHolder
            .create(this)
            .builder()
            .setTypeResolver(this::sectionIdAt)
            .build();

        // Each of these change callbacks reattaches the section decoration and posts
        // updateScrollToEndButton, so the button visibility is worked out after the change instead of
        // inside the callback. A null container skips both.
        adapter.registerDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only inserts, removes and moves are handled here; notifyItemChanged calls
                // elsewhere do not reattach the decoration.
                super.onItemRangeInserted(positionStart, itemCount);
                if (container != null) {
                    sectionDecoration.attach(container);
                    container.post(AbstractPostDetailsActivity.this::updateScrollToEndButton);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if (container != null) {
                    sectionDecoration.attach(container);
                    container.post(AbstractPostDetailsActivity.this::updateScrollToEndButton);
                }
            }

            @Override
            public void onItemRangeMoved(int positionStart, int itemCount, int itemCount1) {
                super.onItemRangeMoved(positionStart, itemCount, itemCount1);
                if (container != null) {
                    sectionDecoration.attach(container);
                    container.post(AbstractPostDetailsActivity.this::updateScrollToEndButton);
                }
            }
        });

        // Header
        adapter.addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof AbstractPostDetailsHeaderItem.ViewHolder) {
                    return ((AbstractPostDetailsHeaderItem.ViewHolder) holder).headerConstraintLayout;
                }
                return null;
            }

            // Tapping the header's author area opens that author's profile.
            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {

                startActivity(ProfileActivityImpl.createIntent(
                    view.getContext(),
                    ((AbstractPostDetailsHeaderItem) item).userId
                ));
            }
        }).addClickListener(new ItemClickFilter() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof AbstractPostDetailsHeaderItem.ViewHolder) {
                    return ((AbstractPostDetailsHeaderItem.ViewHolder) holder).labelTextView;
                }
                return null;
            }

            @Override
            public boolean canClick(int position, RecyclerViewObserver observer, ItemBase item) {
                AbstractPostDetailsHeaderItem headerItem = (AbstractPostDetailsHeaderItem) item;
                User3 user = ((DetailViewModel) viewModel).ownerInfo.getValue();
                User3.Role role = user != null ? user.getRoleEnum() : null;
                return headerItem.reportStatus == Post.Status.FIXED || role == null || !RoleConfig.MODERATOR_ROLES.contains(role);
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof AbstractPostDetailsHeaderItem.ViewHolder) {
                    return ((AbstractPostDetailsHeaderItem.ViewHolder) holder).labelTextView;
                }
                return null;
            }

            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {

                // Opens ManagePostActivity only for a moderator on a post that is not FIXED; the
                // result comes back to onActivityResult under request code 9017.
                PostHeaderItem headerItem = (PostHeaderItem) item;
                User3 user = ((DetailViewModel) viewModel).ownerInfo.getValue();
                User3.Role role = user != null ? user.getRoleEnum() : null;
                if (headerItem.reportStatus == Post.Status.FIXED || role == null) {
                    return;
                }

                if (RoleConfig.MODERATOR_ROLES.contains(role)) {
                    Intent intent = ManagePostActivity.createIntent(
                        AbstractPostDetailsActivity.this,
                        IdCodec.toRawId(headerItem.getIdentifier(), IdCodec.IdType.POST),
                        headerItem.reportStatus
                    );
                    startActivityForResult(intent, 9017);
                }
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof AbstractPostDetailsHeaderItem.ViewHolder) {
                    return ((AbstractPostDetailsHeaderItem.ViewHolder) holder).likeContainerLinearLayout;
                }
                return null;
            }

            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {

                // Optimistic toggle that updates the row before the view model answers. For
                // example, liked false with count 5 becomes liked true with count 6, and unliking
                // from 6 goes back to 5. The header is notified at the adapter position of section
                // index 0, then setPinned receives the new liked state.
                AbstractPostDetailsHeaderItem headerItem = (AbstractPostDetailsHeaderItem) item;
                boolean value = headerItem.liked;
                long likeCount = headerItem.likeCount;

                headerItem.liked = !value;
                headerItem.likeCount = !value ? likeCount + 1L : likeCount - 1L;

                observer.notifyItemChanged(headerSection.toAdapterPosition(0), 1, null);
                ((DetailViewModel) viewModel).setPinned(!value);
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof AbstractPostDetailsHeaderItem.ViewHolder) {
                    return ((AbstractPostDetailsHeaderItem.ViewHolder) holder).likesBinding.likesContainerConstraintLayout;
                }
                return null;
            }

            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {
                // Opens the likes list for this activity's postId rather than for the tapped
                // item's identifier.
                startActivity(LikesActivity.createIntent(view.getContext(), postId));
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof AbstractPostDetailsHeaderItem.ViewHolder) {
                    return ((AbstractPostDetailsHeaderItem.ViewHolder) holder).commentContainerLinearLayout;
                }
                return null;
            }

            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {

                // SNAP_TO_END lines the target row's bottom up with the list bottom. With the
                // fixed receipt and post header rows, target 2 is the first comment. Posting with
                // zero delay starts the scroll on a later message-loop pass, outside the click
                // handling.
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(AbstractPostDetailsActivity.this) {
                    @Override
                    public int getVerticalSnapPreference() {
                        return SNAP_TO_END;
                    }
                };
                smoothScroller.setTargetPosition(2);
                container.postDelayed(
                    () -> smoothScrollTo(smoothScroller),
                    0
                );
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof AbstractPostDetailsHeaderItem.ViewHolder) {
                    return ((AbstractPostDetailsHeaderItem.ViewHolder) holder).translateTextView;
                }
                return null;
            }

            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {

                // Acts as a toggle. When the text is translated, clearing the flag shows the
                // original again without any request. Otherwise the row is marked as translating
                // and a translation is requested, which comes back through translatedItem to
                // updateHeader.
                PostHeaderItem clickedHeader = (AbstractPostDetailsHeaderItem) item;
                if (clickedHeader.translated) {
                    clickedHeader.translated = false;
                } else {
                    clickedHeader.translating = true;
                    ((DetailViewModel) viewModel).translateCurrentItem();
                }
                observer.notifyItemChanged(position, 1, null);
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof AbstractPostDetailsHeaderItem.ViewHolder) {
                    return ((AbstractPostDetailsHeaderItem.ViewHolder) holder).menuImageView;
                }
                return null;
            }

            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {
                // Each menu choice calls back into the activity: edit reason to
                // onEditReasonEntered, report to onReportConfirmed and delete to
                // onDeleteConfirmed.
                PostHeaderMenu.show(AbstractPostDetailsActivity.this, view, (AbstractPostDetailsHeaderItem) item, postId,
                    AbstractPostDetailsActivity.this::onEditReasonEntered, AbstractPostDetailsActivity.this::onReportConfirmed,
                    AbstractPostDetailsActivity.this::onDeleteConfirmed);
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof CommentItem.ViewHolder) {
                    return ((CommentItem.ViewHolder) holder).translateTextView;
                }
                return null;
            }

            @Override
            public void onClick(View view, int position, RecyclerViewObserver observer, ItemBase item) {
                // While a translation is showing, this publishes the original comment from the
                // mapper to pendingEntry, and showOriginalComment rebinds the row with it; an unknown id
                // does nothing. Otherwise the row shows its translating state until
                // translatedEntry calls updateComment.
                CommentItem messageItem = (CommentItem) item;
                long commentId = IdCodec.toRawId(messageItem.getIdentifier(), IdCodec.IdType.COMMENT);
                if (messageItem.showTranslation) {
                    DetailViewModel vm = (DetailViewModel) viewModel;
                    Entry original = vm.mapper.findItem(commentId);
                    if (original != null) {
                        vm.pendingEntry.setValue(original);
                    }
                } else {
                    messageItem.translating = true;
                    observer.notifyItemChanged(position, 1, null);
                    ((DetailViewModel) viewModel).translateItem(commentId);
                }
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof CommentItem.ViewHolder) {
                    return ((CommentItem.ViewHolder) holder).avatarImageView;
                }
                return null;
            }

            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {
                // Tapping a comment's avatar opens that commenter's profile.
                startActivity(ProfileActivityImpl.createIntent(
                    view.getContext(),
                    ((CommentItem) item).userId

                ));
            }
        }).addClickListener(new ItemLongClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof CommentItem.ViewHolder) {
                    return ((CommentItem.ViewHolder) holder).constraintLayout;
                }
                return null;
            }

            @Override
            public boolean onLongClick(View view,
                                       int position,
                                       RecyclerViewObserver observer,
                                       ItemBase item) {

                CommentItem messageItem = (CommentItem) item;
                // Deleting is offered only for the viewer's own comment, or when the view model
                // reports ownership. Returning false leaves the long press unconsumed.
                if (messageItem.userId == getDataStore().getLong("own_id") || ((DetailViewModel) viewModel).isOwner()) {
                    long commentId = IdCodec.toRawId(messageItem.getIdentifier(), IdCodec.IdType.COMMENT);
                    Bundle bundle = new Bundle();
                    bundle.putLong(commentIdKey, commentId);
                    // The positive button deletes through onRemoveConfirmed with the comment id
                    // captured here, and returning true consumes the long press.
                    ConfirmDialog dialog = new ConfirmDialog.Builder(AbstractPostDetailsActivity.this)
                        .withDefaults()
                        .setPositiveCallback((d, a) -> onRemoveConfirmed(commentId, d, a))
                        .setTitle(R.string.delete_comment)
                        .setMessage(R.string.delete_entry)
                        .setPositiveText(R.string.delete)
                        .setNegativeText(R.string.cancel)
                        .build();
                    dialog.show();
                    return true;
                }
                return false;
            }
        }).addClickListener(new ItemClickListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder holder) {
                if (holder instanceof LoadingErrorItem.ViewHolder) {
                    return ((LoadingErrorItem.ViewHolder) holder).constraintLayout;
                }
                return null;
            }

            @Override
            public void onClick(View view,
                                int position,
                                RecyclerViewObserver observer,
                                ItemBase item) {
                // Retry from the error row uses the same steps as loadNextPage: a single progress
                // row, a scroll if the reader is at the end, then polling restarts.
                progressSection.clear();
                progressSection.setItems(new ProgressItem[]{(ProgressItem) new ProgressItemFactory((byte) 0).create()});
                postScrollToEndIfAtEnd();
                ((DetailViewModel) viewModel).startPolling();
            }
        });

        // The listener is given the progress section it watches during paging.
        endlessScrollListener = new EndlessScrollListener(progressSection) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Re-evaluates the scroll-to-end button on every scroll step.
                updateScrollToEndButton();
            }

            @Override
            public void onLoadMore() {
                // Posted because RecyclerView rejects adapter changes made inside a scroll
                // callback, and loadNextPage changes the progress section.
                container.post(this::loadNextPage);
            }

            private void loadNextPage() {
                progressSection.clear();
                progressSection.setItems(new ProgressItem[]{(ProgressItem) new ProgressItemFactory((byte) 0).create()});
                postScrollToEndIfAtEnd();
                ((DetailViewModel) viewModel).startPolling();
            }
        };
        container.addOnScrollListener(endlessScrollListener);

        // This activity receives mention queries and text changes; showMentionSuggestions fills
        // the adapter set here.
        commentEditText.setShareMentionEditTextListener(this);
        mentionAdapter = new ShareMentionEditText.MentionAdapter(this);
        commentEditText.setAdapter(mentionAdapter);
    }

    /**
     * Returns 3 for positions inside the computed range and 0 for all others; index is not read.
     * With 1 receipt header, 1 header, 3 comments, 1 footer and no progress or error rows, the
     * bound is 1+1+3-1-0-0+0 = 4, so positions 1 to 3 give 3 and positions 0, 4 and 5 give 0. One
     * progress row adds -1 and +1, which cancel out.
     */
    private long sectionIdAt(int index, int position) {
        int top = receiptHeaderSection.size();
        int headerCount = headerSection.size();
        int commentCount = commentSection.size();
        int footerCount = footerSection.size();
        int progressCount = progressSection.size();
        int errorCount = errorSection.size();
        if (position >= top && position < top + headerCount + commentCount - footerCount - progressCount - errorCount
                + (progressCount != 1 && errorCount != 1 ? 0 : 1)) {
            return 3L;
        }
        return 0L;
    }

    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);
        // The toolbar back arrow acts like the system back press.
        onBackPressed();
    }

    private void updateScrollToEndButton() {
        // Hidden only when the current position is the last adapter item; otherwise shown.
        if (ContainerHelper.getCurrentPosition(container) == adapter.getItemCount() - 1) {
            shareFloatingActionImageView.hide();
        } else {
            shareFloatingActionImageView.show();
        }
    }

    private void setCommentBarVisible(boolean visible) {
        // Resetting, then applying a 100 ms transition to the bar, animates the visibility change
        // below. Only the send icon toggles; the text field stays visible.
        TransitionUtils.reset(commentContainerLinearLayout);
        TransitionUtils.apply(commentContainerLinearLayout, new TransitionBuilder().setDuration(100L));

        if (visible) {
            postCommentImageView.setVisibility(View.VISIBLE);
        } else {
            postCommentImageView.setVisibility(View.GONE);
        }
    }

    private void onEditReasonEntered(ConfirmDialog dialog, CharSequence input) {
        ((DetailViewModel) viewModel).updateNote(input.toString());
    }

    private void onDeleteConfirmed(ConfirmDialog dialog, DialogAction action) {
        ((DetailViewModel) viewModel).deleteItem();
    }

    private void onReportConfirmed(ConfirmDialog dialog, DialogAction action) {
        ((DetailViewModel) viewModel).completeItem();
    }

    private void onRemoveConfirmed(long commentId, ConfirmDialog dialog, DialogAction action) {
        ((DetailViewModel) viewModel).deleteEntry(commentId);
    }

    private void smoothScrollTo(RecyclerView.SmoothScroller scroller) {
        // Uses the layout manager set in initViews.
        container.getLayoutManager().startSmoothScroll(scroller);
    }

    private void postScrollToEndIfAtEnd() {
        container.post(this::scrollToEndIfAtEnd);
    }

    /**
     * Follows new rows only when the reader is already on the last row, so a reader scrolled up
     * keeps their place. With no comments it does nothing, and a null container is ignored.
     */
    private void scrollToEndIfAtEnd() {
        if (container == null) {
            return;
        }
        if (commentSection.size() == 0) {
            return;
        }
        if (ContainerHelper.getCurrentPosition(container) == adapter.getItemCount() - 1) {
            container.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void updateHeaderFromPost(PostDetails item) {
        // Every media content type gets a media header and any other type a text header. The
        // one-item list then replaces whatever header was shown.
        Post.ContentType type = item.getContentType();
        AbstractPostDetailsHeaderItem header;
        switch (type) {
            case SINGLE_IMAGE:
            case MULTI_IMAGE:
            case SINGLE_VIDEO:
            case MULTI_VIDEO:
            case MIXED:
                header = new MediaPostHeaderItem(item, this, this, this);
                break;
            default:
                header = new TextPostHeaderItem(item, this, this);
                break;
        }
        ListUtils.replaceItems(headerSection, new ArrayList<AbstractPostDetailsHeaderItem>() {{
            add(header);
        }});
    }

    @OnClick(R.id.backwardImageView)
    void onScrollToEndClicked() {
        scrollToEnd();
    }

    private void scrollToEnd() {
        // Same snap as the comment-count scroll, but aimed at the last adapter index.
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
            @Override
            public int getVerticalSnapPreference() {
                return SNAP_TO_END;
            }
        };
        scroller.setTargetPosition(adapter.getItemCount() - 1);
        container.getLayoutManager().startSmoothScroll(scroller);
    }

    @OnTextChanged(R.id.status_message_auto_complete)
    protected void onTextChanged(Editable s) {
        // Trimming keeps whitespace from counting: "  " hides the send icon, while " hi " shows
        // it.
        String content = s.toString().trim();
        setCommentBarVisible(!TextUtils.isEmpty(content));
    }

    @OnClick(R.id.post_comment)
    void onPostCommentClicked() {
        // Inputs stay disabled until busy emits and onCommentPosted re-enables them. The comment
        // text has already reached the view model's status through onCommentTextChanged.
        commentEditText.setEnabled(false);
        postCommentImageView.setEnabled(false);
        ((DetailViewModel) viewModel).submitStatus();
    }

    @Override
    public final void onRefresh() {
        ((DetailViewModel) viewModel).load();
    }

    @Override
    public final void onDialogResult(int resultId, Bundle arguments) {
        // Acts only on result id 9016; the arguments must carry the comment id under commentIdKey,
        // otherwise getLong yields 0.
        if (resultId == 9016) {
            long commentId = arguments.getLong(commentIdKey);
            ((DetailViewModel) viewModel).deleteEntry(commentId);
        }
    }

    @Override
    public final void onSend(long postId, AbstractManagePostDialogFragment.SendAction action, Bundle params) {
        // The subclass handles the action first, and a true return ends handling here. REGISTER is
        // a no-op, SKIP and FIX set the post status, and DELETE removes the whole post.
        if (handleManageAction(postId, action)) return;

        switch (action) {
            case REGISTER:
                break;
            case SKIP:
                ((DetailViewModel) viewModel).updateStatus(postId, Post.Status.SKIPPED);
                break;
            case FIX:
                ((DetailViewModel) viewModel).updateStatus(postId, Post.Status.FIXED);
                break;
            case DELETE:
                ((DetailViewModel) viewModel).deleteItem();
                break;
        }
    }

    @Override
    public final void onMentionQuery(CharSequence s, int start) {
        ((DetailViewModel) viewModel).setSearchText(s.toString().substring(start));
    }

    @Override
    public final void onCommentTextChanged(CharSequence s) {
        ((DetailViewModel) viewModel).status.setValue(s.toString());
    }

    @Override
    public final String getUserName(long userId) {
        // Looks the user up in the view model's repository and falls back to the fixed label
        // "Unknown user" when none is found.
        ChannelMessage knownUser = ((DetailViewModel) viewModel).repository.findUser(userId);
        String result = knownUser != null
            ? knownUser.getName()
            : "Unknown user";

        return result;
    }

    @Override
    public final void onUserClicked(long userId) {
        startActivity(ProfileActivityImpl.createIntent(this, userId));
    }

    @Override
    public final void onContentClicked(long id, int index) {
        // Converts the encoded post identifier back to a raw post id and passes the tapped content
        // index through.
        startActivity(ContentViewActivity.createIntent(this, IdCodec.toRawId(id, IdCodec.IdType.POST), index));
    }

    @Override
    public final int getContentFilter(Post.Status type) {
        // Restricted viewers get ALL for every status. For others, only SKIPPED maps to the
        // SKIPPED filter and any other status gives ALL.
        if (restricted) {
            return PostItemListener.ContentFilter.ALL;
        }
        switch (type) {
            case SKIPPED:
                return PostItemListener.ContentFilter.SKIPPED;
            default:
                return PostItemListener.ContentFilter.ALL;
        }
    }

    @Override
    public final TaskExecutor getExecutor() {
        // Exposes the base activity's task executor through the PostItemListener contract.
        return super.getTaskExecutor();
    }

    @Override
    public final RecyclerView.RecycledViewPool getRecycledViewPool() {
        return recycledViewPool;
    }

    /**
     * Returns true when the subclass fully handled the action, which makes onSend skip its default
     * handling.
     */
    protected abstract boolean handleManageAction(long postId, AbstractManagePostDialogFragment.SendAction action);

    @Override
    public final ViewModelBase createViewModel() {
        super.createViewModel();
        // The factory needs the application and postId, so postId must already hold the value read
        // in initImagePicker.
        DetailViewModel vm = ViewModelLoader
            .with(this, new DetailFactory(getApplication(), postId))
            .get(PostUserSubjectLoader.class);
        // Loading starts before the observers are attached; each observer below is tied to this
        // activity as its lifecycle owner.
        vm.load();
        vm.ownerInfo.observe(this, this::updateRole);
        vm.item.observe(this, this::onPostLoaded);
        // translatedItem and savedItem carry translations and pendingEntry carries originals. item
        // and loadedItem both rebuild the header, but only a null from item closes the screen.
        vm.translatedItem.observe(this, this::updateHeader);
        vm.items.observe(this, this::showComments);
        vm.savedItem.observe(this, this::updateComment);
        vm.pendingEntry.observe(this, this::showOriginalComment);
        vm.loadedItem.observe(this, this::updateHeaderFromPost);
        vm.endReached.observe(this, this::onEndReachedChanged);
        vm.busy.observe(this, this::onCommentPosted);
        vm.failed.observe(this, this::onErrorChanged);
        vm.finished.observe(this, this::onToastChanged);
        vm.errorMessage.observe(this, this::onToast);
        vm.messages.observe(this, this::showMentionSuggestions);
        return vm;
    }

    @Override
    public final int getToolbarMode() {
        return 4;
    }

    @Override
    public final boolean shouldShowTitle() {
        return true;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_host_serial;
    }
}
