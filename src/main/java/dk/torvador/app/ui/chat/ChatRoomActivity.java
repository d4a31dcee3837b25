/*
 * Shows one chat channel and lets the user read, send, copy, share and delete its messages. The
 * channel sid comes from the launching intent and is handed to a ChatChannelViewModel, whose
 * LiveData streams drive the screen: each message snapshot is rebuilt into a sorted list of
 * message, day-separator, unread-marker and failed-pending items, and the result goes to a
 * reverse-laid-out RecyclerView in which position 0 is the newest. The toolbar subtitle comes from
 * three int state fields (connection, name kind, subtitle kind), and every setter recomputes the
 * text through updateStateText. The send, attach and message-option actions all end in calls on
 * the view model, and createViewModel relies on sid having already been read in initImagePicker.
 */
package dk.torvador.app.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.twilio.chat.ChatClient;

import dk.torvador.app.R;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.chat.adapters.messages.BaseMessageItem;
import dk.torvador.app.ui.chat.adapters.messages.ImageMessageItem;
import dk.torvador.app.ui.chat.adapters.messages.TextMessageItem;
import dk.torvador.app.ui.chat.adapters.messages.helpers.AvatarHelper;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.imaging.ImageViewActivity;
import dk.torvador.app.ui.messages.adapters.DateItemImpl;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppComponent;
import unnamed.BaseActivity;
import unnamed.BaseViewModel;
import unnamed.ChannelFetchCallback;
import unnamed.ChannelMember;
import unnamed.ChatChannel;
import unnamed.ChatChannelViewModel;
import unnamed.ChatChannelViewModelFactory;
import unnamed.ChatClientManager;
import unnamed.ChatMessage;
import unnamed.ChatRoom;
import unnamed.ChannelMessage;
import unnamed.ClickEventHook;
import unnamed.ClickHook;
import unnamed.ColorCompat;
import unnamed.ConfirmCallback;
import unnamed.DeliveryState;
import unnamed.DialogAction;
import unnamed.ImageLoaderProvider;
import unnamed.ImageLoaderRequest;
import unnamed.ImageRequest;
import unnamed.ImageTransforms;
import unnamed.IconDrawable;
import unnamed.IncomingMediaItem;
import unnamed.IncomingMessageItem;
import unnamed.DeepLinkHelper;
import unnamed.ItemAdapterBase;
import unnamed.ItemBase;
import unnamed.ItemKeys;
import unnamed.ItemListUtils;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.ListUtils;
import unnamed.MediaPermissions;
import unnamed.MessageItem;
import unnamed.MimeUtils;
import unnamed.OptionDialog;
import unnamed.OptionItem;
import unnamed.OptionList;
import unnamed.OutgoingMediaItem;
import unnamed.OutgoingMessageItem;
import unnamed.PendingMessage;
import unnamed.RecyclerViewObserver;
import unnamed.TransitionConfig;
import unnamed.TransitionUtils;
import unnamed.UnreadMarkerItem;
import unnamed.ViewModelProviders;

public class ChatRoomActivity extends AbstractToolbarActivity {
    /**
     * Intent extra key for the channel sid, built by KeyFactory from a class tag and a name;
     * createIntent writes it and initImagePicker reads it back.
     */
    private static final String chatSidKey = KeyFactory.create("ChatRoomActivity", "SID");

    /**
     * Builds the launch intent for one channel. The sid is the only extra this activity reads, so
     * a null sid here leaves the sid field null once the activity starts.
     */
    public static Intent createIntent(Context context, String chatSid) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra(chatSidKey, chatSid);
        return intent;
    }

    /**
     * Besides the base image-picker setup, reads the channel sid from the launching intent. A
     * missing extras bundle leaves sid null instead of throwing. The view-model factory in
     * createViewModel receives this value.
     */
    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);

        // Takes extras from the started intent
        Bundle extras = getIntent().getExtras();
        sid = extras == null ? null : extras.getString(chatSidKey);
    }

    /**
     * Gets the ChatChannelViewModel scoped to this activity through a factory that carries sid,
     * un-hides the channel and subscribes a handler to each stream. Observers are bound to this
     * activity's lifecycle, so no callback arrives after it is destroyed. The rest of the class
     * reaches the model by casting the inherited viewModel field.
     */
    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();
        final ChatChannelViewModel viewModel = ViewModelProviders.of(this, new ChatChannelViewModelFactory(getApplication(), sid)).get(ChatChannelViewModel.class);
        viewModel.unhideChannel();
        // Every snapshot rebuilds the full item list in updateMessages.
        viewModel.snapshot.observe(this, this::updateMessages);
        // Any non-null showProgress value triggers the scroll-to-newest check in
        // onNewMessageScroll; the Boolean's value is not looked at.
        viewModel.showProgress.observe(this, this::onNewMessageScroll);
        viewModel.members.observe(this, this::onUsersChanged);
        viewModel.channel.observe(this, this::updateHeader);
        viewModel.scrollToBottom.observe(this, this::onScrollToBottomChanged);
        viewModel.typingUsers.observe(this, this::onTypingUsersChanged);
        viewModel.connectionState.observe(this, this::onConnectionChanged);
        // onFinishRequested finishes on any non-null emission, so both true and false close the
        // screen.
        viewModel.channelRemoved.observe(this, this::onFinishRequested);
        return viewModel;
    }

    /**
     * The list passed in is only null-checked. When the name state is GROUP, updateSubtitle reads
     * the member count again from the view model.
     */
    private void onUsersChanged(List<ChannelMessage> users) {
        if (users == null) return;
        updateStateText();
    }

    private void onScrollToBottomChanged(Boolean scroll) {
        if (scroll == null) return;
    }

    /**
     * An empty typing list puts the subtitle back to the peer or member text, and a non-empty one
     * switches to the "typing" text. The names themselves are re-read from the view model in
     * updateSubtitle.
     */
    private void onTypingUsersChanged(List<ChannelMessage> typingUsers) {
        if (typingUsers == null) return;

        if (typingUsers.isEmpty()) {
            setSubtitleState(SubtitleState.EMPTY);
        } else {
            setSubtitleState(SubtitleState.MEMBERS);
        }
    }

    /**
     * Maps the client state onto ConnectionStatus. Only CONNECTED gives ONLINE, which is the one
     * status under which updateStateText shows typing or member text. Every other listed state,
     * CONNECTING included, shows the offline label, and a state that is not listed leaves the
     * stored status as it was.
     */
    private void onConnectionChanged(ChatClient.ConnectionState state) {
        if (state == null) return;

        switch (state) {
            case CONNECTING:
                setConnectionStatus(ConnectionStatus.OFFLINE);
                return;
            case CONNECTED:
                setConnectionStatus(ConnectionStatus.ONLINE);
                return;
            case DISCONNECTED:
                setConnectionStatus(ConnectionStatus.OFFLINE);
                return;
            case DENIED:
                setConnectionStatus(ConnectionStatus.OFFLINE);
                return;
            case FATAL_ERROR:
                setConnectionStatus(ConnectionStatus.OFFLINE);
        }
    }

    private void onFinishRequested(Boolean remove) {
        if (remove == null) return;
        finish();
    }

    /**
     * Treats a MESSAGE_NEW route as handled, on top of whatever the base class handles. The base
     * call sits on the left of the OR, so it runs for every route type even when onSuccess is
     * true.
     */
    @Override
    public final boolean handleShareResult(Intent intent, DeepLinkHelper.RouteResult routeResult) {
        boolean onSuccess = false;
        switch (routeResult.type) {
            case MESSAGE_NEW: {
                onSuccess = true;
                break;
            }
        }
        return super.handleShareResult(intent, routeResult) || onSuccess;
    }

    /**
     * Handles only results from the camera started by onAttachOptionSelected under REQUEST_ATTACH.
     * A null data intent returns before any Uri is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ATTACH) {
            if (data == null) return;
            // The camera returns a pair of Uris; only the entry's value is sent as the image.
            Map.Entry<Uri, Uri> pair = CameraActivity.getFirstImageUri(data.getExtras());
            ((ChatChannelViewModel) viewModel).sendImage(pair.getValue());
        }
    }

    /**
     * Clears the view model's sendPending flag before the base pause runs. onResume requests a
     * sync and does not set the flag back.
     */
    @Override
    public void onPause() {
        ((ChatChannelViewModel) viewModel).sendPending = false;
        super.onPause();
    }

    /**
     * Asks the view model to sync each time the screen comes back to the foreground, after the
     * base resume has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ChatChannelViewModel) viewModel).requestSync();
    }

    /**
     * Passes the request code and grant results to MediaPermissions after the base handling, so
     * the media flow that asked for permission gets its answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MediaPermissions.onRequestResult(this, requestCode, grantResults);
    }

    /**
     * Uses only the first picked Uri. If its MIME type is an image, it goes to the rectangular
     * crop flow and returns through onImageCropped. Any other type is dropped without a message.
     */
    @Override
    public final void onImagesPicked(ArrayList pickedUris) {
        super.onImagesPicked(pickedUris);

        if (pickedUris == null || pickedUris.isEmpty()) return;

        Uri pickedUri = (Uri) pickedUris.get(0);
        String mimeType = MimeUtils.getMimeType(this, pickedUri);

        if (MimeUtils.isImage(mimeType)) {
            requestCropImage(pickedUri, false, 1, 1, CropImageView.CropShape.RECTANGLE);
            return;
        }
    }

    /**
     * Sends the cropped Uri. The original Uri only goes to the base class.
     */
    @Override
    public final void onImageCropped(Uri cropped, Uri original) {
        super.onImageCropped(cropped, original);
        ((ChatChannelViewModel) viewModel).sendImage(cropped);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_chat_room;
    }

    /**
     * The three fields together decide the subtitle. Their start values show the offline label
     * until a CONNECTED state arrives, and they keep a name state with no text until updateHeader
     * sets PERSON or GROUP.
     */
    private int connectionStatus = ConnectionStatus.OFFLINE;
    private int nameState = NameState.MEMBER_COUNT;
    private int subtitleState = SubtitleState.EMPTY;

    /**
     * Each setter stores its value and then recomputes the text, so updates from different streams
     * can arrive in any order and the latest combination wins.
     */
    private void setConnectionStatus(int status) {
        connectionStatus = status;
        updateStateText();
    }

    private void setNameState(int state) {
        nameState = state;
        updateStateText();
    }

    private Drawable placeholderDrawable = null;

    /**
     * The parameter shadows the field, hence the explicit this.
     */
    private void setSubtitleState(int subtitleState) {
        this.subtitleState = subtitleState;
        updateStateText();
    }

    /**
     * Connection status comes first: OFFLINE and CONNECTING show fixed labels, and only ONLINE
     * hands over to updateSubtitle. For example, typing users that arrive while disconnected
     * change subtitleState but the text stays offline until a CONNECTED update calls this again.
     */
    private void updateStateText() {
        if (connectionStatus == ConnectionStatus.OFFLINE) {
            stateTextView.setText(R.string.label_offline);
        } else if (connectionStatus == ConnectionStatus.CONNECTING) {
            stateTextView.setText(R.string.label_connecting);
        } else if (connectionStatus == ConnectionStatus.ONLINE) {
            updateSubtitle();
        }
    }

    /**
     * In MEMBERS state, joins the typing users' names with ", " and picks a plural string by
     * count, so two users give "A, B" under the plural form for 2. A null typing list leaves the
     * text unchanged. In EMPTY state a PERSON chat shows fixed text, GROUP shows the member count,
     * and MEMBER_COUNT writes nothing.
     */
    private void updateSubtitle() {
        if (subtitleState == SubtitleState.MEMBERS) {
            List<ChannelMessage> typingUsers = ((ChatChannelViewModel) viewModel).typingUsers.getValue();

            if (typingUsers != null) {
                StringBuilder builder = new StringBuilder();

                for (int i = 0, size = typingUsers.size(); i < size; i++) {
                    ChannelMessage typingUser = typingUsers.get(i);
                    if (i > 0) builder.append(", ");
                    builder.append(typingUser.getName());
                }
                // The StringBuilder is passed as a format argument and formatted through its
                // toString.
                stateTextView.setText(getResources().getQuantityString(R.plurals.message_subtitle_typing, typingUsers.size(), builder));
            }
            return;
        } else if (subtitleState == SubtitleState.EMPTY) {
            if (nameState == NameState.PERSON) {
                stateTextView.setText(R.string.message_subtitle_empty);
            } else if (nameState == NameState.GROUP) {
                List<ChannelMessage> members = ((ChatChannelViewModel) viewModel).members.getValue();
                if (members != null) stateTextView.setText(getString(R.string.message_subtitle_members, members.size()));
            }
            return;
        }
    }

    /**
     * View references filled in by ButterKnife from the activity_chat_room layout; they stay null
     * until the binding has run.
     */
    @BindView(R.id.stateTextView) TextView stateTextView;
    @BindView(R.id.nameTextView) TextView nameTextView;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.headerContainerConstraintLayout) ConstraintLayout headerContainerConstraintLayout;
    @BindView(R.id.inputContainerConstraintLayout) ConstraintLayout inputContainerConstraintLayout;
    @BindView(R.id.sendImageView) ImageView sendImageView;
    @BindView(R.id.attachImageView) ImageView attachImageView;
    @BindView(R.id.editText) EditText editText;
    @BindView(R.id.avatarImageView) ImageView avatarImageView;
    @BindView(R.id.typingTextView) TextView typingTextView;

    /**
     * Sets up the toolbar, hides the send button, and builds the reverse list together with its
     * adapter and click hooks. layoutManager and messageItems are created here, and updateMessages
     * and onNewMessageScroll depend on both, so this has to run before the first snapshot arrives.
     */
    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        configureBackwardDefault();
        backwardActionTextView.setText("");

        setForwardVisible(false);
        setForwardIconRes(R.drawable.ic_arrow_forward_olive_24dp);

        // Starts with the send button hidden, because the input is empty. onTextChanged shows it
        // once there is non-blank text.
        setInputActive(false);

        nameTextView.setText(R.string.chat_title);

        // With reverse layout, adapter position 0 is drawn at the bottom, so the item sorted first
        // appears lowest and scrollToPosition(0) means "show the newest". A fixed size tells the
        // RecyclerView that item changes do not resize it.
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);

        ListUtils.applyDefaults(recyclerView);
        // onLayoutChange keeps the visible messages in place when the list gets shorter, for
        // example when the soft keyboard opens.
        recyclerView.addOnLayoutChangeListener(this::onLayoutChange);

        // messageItems is the only adapter in the observer; updateMessages replaces its contents
        // on each snapshot.
        messageItems = new ListAdapterState<>();

        RecyclerViewObserver recyclerViewObserver = RecyclerViewObserver.of(new ArrayList<ItemAdapterBase>() {{
            add(messageItems);
        }}, null);

        // Tapping a message bubble opens an action dialog. The options are added in the order Copy
        // (0), Share (1) and Delete (2), which are the indexes onMessageOptionSelected switches
        // on. Delete is added last and only for deletable messages, so the first two indexes never
        // move.
        recyclerViewObserver.withEventHook(new ClickEventHook() {
            @Override
            public boolean onClick(View view, int position, RecyclerViewObserver recyclerViewObserver, ItemBase item) {
                BaseMessageItem msg = (BaseMessageItem) item;
                OptionList optionList = new OptionList((dialog, index, optionItem) -> onMessageOptionSelected(msg, dialog, index, optionItem));

                OptionItem.Builder copyOption = new OptionItem.Builder(ChatRoomActivity.this).setTitle("Copy")
                        .setIcon(new IconDrawable(ChatRoomActivity.this).icon(GoogleMaterial.Icon.gmd_content_copy).colorRes(R.color.gapp_iconDisabled));
                copyOption.iconColor = ColorCompat.getColor(ChatRoomActivity.this, R.color.gapp_olivePrimary);
                optionList.addOption(copyOption.build().toOption());

                OptionItem.Builder shareOption = new OptionItem.Builder(ChatRoomActivity.this).setTitle("Share")
                        .setIcon(new IconDrawable(ChatRoomActivity.this).icon(GoogleMaterial.Icon.gmd_reply).colorRes(R.color.gapp_iconDisabled));
                shareOption.iconColor = ColorCompat.getColor(ChatRoomActivity.this, R.color.gapp_olivePrimary);
                optionList.addOption(shareOption.build().toOption());

                if (msg.isDeletable()) {
                    OptionItem.Builder deleteOption = new OptionItem.Builder(ChatRoomActivity.this).setTitle("Delete")
                            .setIcon(new IconDrawable(ChatRoomActivity.this).icon(GoogleMaterial.Icon.gmd_delete).colorRes(R.color.gapp_iconDisabled));
                    deleteOption.iconColor = ColorCompat.getColor(ChatRoomActivity.this, R.color.gapp_olivePrimary);
                    optionList.addOption(deleteOption.build().toOption());
                }

                new OptionDialog.Builder(ChatRoomActivity.this)
                        .setTitle("Choose action")
                        .setAdapter(optionList)
                        .show();
                // Returning true marks the click as handled.
                return true;
            }

            // These two methods return the views the hook is attached to: the bubble container for
            // every message holder, and also the image view for image holders.
            @Override
            public View onBindView(RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof BaseMessageItem.ViewHolder) {
                    BaseMessageItem.ViewHolder<?> holder = (BaseMessageItem.ViewHolder<?>) viewHolder;
                    return holder.messageContainerConstraintLayout;
                }
                return null;
            }

            @Override
            public List<View> onBindManyViews(RecyclerView.ViewHolder viewHolder) {
                List<View> views = new ArrayList<>();
                if (viewHolder instanceof BaseMessageItem.ViewHolder) {
                    BaseMessageItem.ViewHolder<?> holder = (BaseMessageItem.ViewHolder<?>) viewHolder;
                    views.add(holder.messageContainerConstraintLayout);
                }
                if (viewHolder instanceof ImageMessageItem.ViewHolder) {
                    ImageMessageItem.ViewHolder holder = (ImageMessageItem.ViewHolder) viewHolder;
                    views.add(holder.imageView);
                }
                return views;
            }
        });

        // Tapping an image opens the full-screen viewer with the message's content. Only
        // ImageMessageItem holders return a view here, so the cast in onClick always matches.
        recyclerViewObserver.withEventHook(new ClickHook() {
            @Override
            public void onClick(View view, int position, RecyclerViewObserver recyclerViewObserver, ItemBase item) {
                ImageMessageItem msg = (ImageMessageItem) item;
                startActivity(ImageViewActivity.createIntent(view.getContext(), msg.content));
            }

            @Override
            public View onBindView(RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof ImageMessageItem.ViewHolder) {
                    ImageMessageItem.ViewHolder holder = (ImageMessageItem.ViewHolder) viewHolder;
                    return holder.imageView;
                }
                return null;
            }
        });

        // Tapping an author avatar opens that user's profile. A holder without an AvatarHelper
        // returns null and gets no listener.
        recyclerViewObserver.withEventHook(new ClickHook() {
            @Override
            public void onClick(View view, int position, RecyclerViewObserver recyclerViewObserver, ItemBase item) {
                BaseMessageItem msg = (BaseMessageItem) item;
                startActivity(ProfileActivityImpl.createIntent(ChatRoomActivity.this, msg.userId));
            }

            @Override
            public View onBindView(RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof BaseMessageItem.ViewHolder) {
                    BaseMessageItem.ViewHolder<?> holder = (BaseMessageItem.ViewHolder<?>) viewHolder;
                    AvatarHelper avatarHelper = (AvatarHelper) holder.helpers.get(AvatarHelper.class);
                    if (avatarHelper != null) return avatarHelper.avatarImageView;
                }
                return null;
            }
        });

        recyclerView.setAdapter(recyclerViewObserver);

        // Each override calls the default implementation first.
        recyclerViewObserver.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                new StringBuilder("onItemRangeChanged() called with: positionStart = [").append(positionStart)
                        .append("], itemCount = [").append(itemCount).append("]");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                new StringBuilder("onItemRangeChanged() called with: positionStart = [").append(positionStart)
                        .append("], itemCount = [").append(itemCount).append("], payload = [").append(payload).append("]");
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                new StringBuilder("onItemRangeInserted() called with: positionStart = [").append(positionStart)
                        .append("], itemCount = [").append(itemCount).append("]");
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                new StringBuilder("onItemRangeRemoved() called with: positionStart = [").append(positionStart)
                        .append("], itemCount = [").append(itemCount).append("]");
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                new StringBuilder("onItemRangeMoved() called with: fromPosition = [").append(fromPosition)
                        .append("], toPosition = [").append(toPosition).append("], itemCount = [").append(itemCount).append("]");
            }
        });
    }

    /**
     * When the list gets shorter, scrolls by the height it lost so the bottom of the content stays
     * in view. For example, a bottom edge that moves from 1800 to 1200 scrolls the list by 600
     * pixels. Growth and unchanged height do nothing.
     */
    private void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom < oldBottom) {
            int diff = oldBottom - bottom;
            if (diff > 0) {
                recyclerView.scrollBy(0, diff);
            }
        }
    }

    private ListAdapterState<MessageItem> messageItems;
    private LinearLayoutManager layoutManager;

    @Override
    public void onBackwardActionClick(View sender) {
        super.onBackwardActionClick(sender);
        onBackPressed();
    }

    /**
     * Position 0 is the newest item because of the reverse layout. The null check covers delayed
     * calls that run after the views are gone.
     */
    private void scrollToBottom() {
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
    }

    /**
     * unconsumedCount only grows: each snapshot keeps the larger of it and the channel's count, so
     * a later drop to 0 does not change where the marker goes. Once unreadMarkerDate is set it
     * fixes the marker, which is re-added with the same key on every later snapshot.
     */
    private long unconsumedCount = 0;
    private Date unreadMarkerDate = null;

    /**
     * Turns a snapshot into list items. The loop treats index i + 1 as the message before i, so
     * messages run newest first. It adds day separators, at most one unread marker, delivery
     * states computed from other members' read positions, and FAILED items for pending messages
     * the server list does not contain. The result is sorted and pushed to the adapter.
     */
    private void updateMessages(ChatChannelViewModel.ChannelSnapshot snapshot) {
        // Read before the list is replaced, so the auto-scroll below is decided by what the user
        // was looking at.
        int position = layoutManager.findFirstVisibleItemPosition();

        List<ChatMessage> messages = snapshot.messages;
        List<PendingMessage> pendingMessages = snapshot.pendingMessages;

        // With nothing to show, the list is cleared. unreadMarkerDate, the counters and the flags
        // keep their values.
        if (messages.isEmpty() && pendingMessages.isEmpty()) {
            messageItems.clear();
            return;
        }

        Set<Integer> itemSet = new HashSet<>();
        // The own user id decides incoming or outgoing, and it is left out of the read-position
        // scan.
        long ownId = getDataStore().getLong("own_id");

        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        // Takes the channel from the first message, or from the first pending message when there
        // are no server messages; the early return above guarantees one of them exists.
        ChatChannel channel = messages.isEmpty() ? pendingMessages.get(0).getChatChannel() : messages.get(0).getChatChannel();

        long channelUnconsumedCount = channel.getUnconsumedMessagesCount();
        if (channelUnconsumedCount > unconsumedCount) unconsumedCount = channelUnconsumedCount;
        Long lastConsumedMessageIndex = null;

        // Finds the highest last-consumed index among the other members, skipping those that
        // report none. For example, readers at 10 and 14 give 14; an own message at index 12
        // becomes READ and one at 15 stays DELIVERED. If no one reports, every own message is
        // DELIVERED.
        Iterator<ChannelMember> iterator = channel.getChannelMembers().iterator();
        while (iterator.hasNext()) {
            ChannelMember member = iterator.next();
            if (member.getUserId() == ownId) continue;
            Long memberConsumedIndex = member.getLastConsumedMessageIndex();
            if (memberConsumedIndex == null) continue;

            if (lastConsumedMessageIndex == null) {
                lastConsumedMessageIndex = memberConsumedIndex;
            } else {
                if (memberConsumedIndex > lastConsumedMessageIndex) {
                    lastConsumedMessageIndex = memberConsumedIndex;
                }
            }
        }

        List items = new ArrayList<>();

        if (unreadMarkerDate != null) {
            items.add(new UnreadMarkerItem(ItemKeys.create(unreadMarkerDate.hashCode(), ItemKeys.KeyType.UNREAD_MARKER), unreadMarkerDate));
        }
        for (int i = 0, size = messages.size(); i < size; i++) {

            ChatMessage message = messages.get(i);

            long authorId = message.getAuthorId();

            // Comparing Long with long unboxes and compares the values, and the null check before
            // it avoids an unboxing NullPointerException. The oldest message has no older
            // neighbour, so authorChanges is true for it.
            Long previousAuthorId = i < messages.size() - 1 ? messages.get(i + 1).getAuthorId() : null;
            // True when the following message comes from a different author
            boolean authorChanges = !(previousAuthorId != null && previousAuthorId == authorId);

            Date currentTime = message.getCreatedAt();
            // Adds the marker once, before message number unconsumedCount in newest-first order.
            // For example, with 3 unconsumed messages it lands before index 3, just past the three
            // newest. This only happens until a local snapshot sets allLoaded; after that the date
            // is remembered and re-added at the top on later snapshots.
            if (!allLoaded && unreadMarkerDate == null && unconsumedCount != 0 && i == unconsumedCount) {
                items.add(new UnreadMarkerItem(ItemKeys.create(currentTime.hashCode(), ItemKeys.KeyType.UNREAD_MARKER), currentTime));
                unreadMarkerDate = currentTime;
            }

            // Cuts the time back to local midnight so that two messages compare by calendar day
            // only.
            currentCalendar.setTime(currentTime);
            currentCalendar.set(Calendar.HOUR_OF_DAY, currentCalendar.getMinimum(Calendar.HOUR_OF_DAY));
            currentCalendar.set(Calendar.MINUTE, currentCalendar.getMinimum(Calendar.MINUTE));
            currentCalendar.set(Calendar.SECOND, currentCalendar.getMinimum(Calendar.SECOND));
            currentCalendar.set(Calendar.MILLISECOND, currentCalendar.getMinimum(Calendar.MILLISECOND));

            // When message i and its newer neighbour i - 1 fall on different days, a separator for
            // the newer day is added. For example, if i - 1 is on day N and i on day N - 1, the
            // header for day N goes in. The oldest message gets its own day's header at the end of
            // the loop.
            if (i > 0) {
                calendar.setTime(messages.get(i - 1).getCreatedAt());
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

                if (currentCalendar.getTimeInMillis() != calendar.getTimeInMillis()) {
                    // The key comes from the midnight millis, so the same day gives the same key
                    // in every snapshot.
                    items.add(new DateItemImpl(ItemKeys.create(calendar.getTimeInMillis(), ItemKeys.KeyType.DATE), calendar.getTime()));
                }
            }

            // Prefers the local uuid over the server sid. Its hash becomes the item key and is
            // also recorded so that pending messages already in the server list are skipped below.
            String id = message.getLocalUuid() != null ? message.getLocalUuid() : message.getSid();

            long itemKey = ItemKeys.create(id.hashCode(), ItemKeys.KeyType.MESSAGE);

            itemSet.add(id.hashCode());

            boolean isMedia = message.getMediaUrl() != null;

            if (authorId == ownId) {
                // An own message is READ once another member's consumed index has reached its
                // message index, and DELIVERED otherwise or when no index is known.
                DeliveryState state = lastConsumedMessageIndex == null ? DeliveryState.DELIVERED : message.getMessageIndex() > lastConsumedMessageIndex ? DeliveryState.DELIVERED : DeliveryState.READ;

                if (!isMedia) {
                    items.add(new OutgoingMessageItem(itemKey, message, authorChanges, state));
                } else {
                    items.add(new OutgoingMediaItem(itemKey, message, authorChanges, state));
                }
            } else {
                if (!isMedia) {
                    // The last argument is true for group channels only.
                    items.add(new IncomingMessageItem(itemKey, message, authorChanges, channel.getTypeEnum() == ChatRoom.ChatType.GROUP));
                } else {
                    items.add(new IncomingMediaItem(itemKey, message, authorChanges, channel.getTypeEnum() == ChatRoom.ChatType.GROUP));
                }
            }

            if (i == size - 1) {
                items.add(new DateItemImpl(ItemKeys.create(currentCalendar.getTimeInMillis(), ItemKeys.KeyType.DATE), currentCalendar.getTime()));
            }
        }

        // Pending messages whose id hash matches no server message become FAILED outgoing items.
        // They are inserted at the front, and the sort below then positions them. A media item
        // gets the same parsed Uri for both of its Uri arguments.
        for (int i = 0; i < pendingMessages.size(); i++) {
            PendingMessage message = pendingMessages.get(i);
            int id = message.getId().hashCode();

            if (!itemSet.contains(id)) {
                long itemKey = ItemKeys.create(id, ItemKeys.KeyType.MESSAGE);
                if (message.getMediaUri() == null) {
                    items.add(0, new OutgoingMessageItem(itemKey, message.getId(), message.getCreatedAt(), message.getBody(), DeliveryState.FAILED));
                } else {
                    items.add(0, new OutgoingMediaItem(itemKey, message.getId(), message.getCreatedAt(), Uri.parse(message.getMediaUri()), Uri.parse(message.getMediaUri()), DeliveryState.FAILED));
                }
            }
        }

        // The raw list is sorted by the items' natural order, and then ItemListUtils replaces the
        // adapter contents with it.
        Collections.sort(items);
        ItemListUtils.setItems(messageItems, items);

        new StringBuilder("Delivered items count: ").append(items.size());

        // Scrolls to the newest item on the first snapshot, and later only when the user was
        // already at position 0.
        if (position == 0 || !firstLoadDone) recyclerView.smoothScrollToPosition(0);

        // allLoaded turns true the first time a snapshot is local and then stays true, which stops
        // any further unread marker from being placed.
        if (!allLoaded) {
            allLoaded = snapshot.isLocal;
        }

        if (!firstLoadDone) {
            firstLoadDone = true;
        }
    }

    private boolean allLoaded = false;
    private boolean firstLoadDone = false;

    private String sid;

    /**
     * Trims the input and ignores blank text. The field is cleared before the trimmed text goes to
     * the view model.
     */
    @OnClick(R.id.sendImageView)
    protected void onSendClick() {
        String message = editText.getText().toString().trim();
        if (TextUtils.isEmpty(message)) return;
        editText.getText().clear();
        ((ChatChannelViewModel) viewModel).sendMessage(message);
    }

    /**
     * Int constants for connection status. values() returns a copy, so callers cannot change the
     * shared array.
     */
    static final class ConnectionStatus {
        public static final int OFFLINE = 1;
        public static final int CONNECTING = 2;
        public static final int ONLINE = 3;
        private static final int[] valuesArray = new int[]{
            OFFLINE,
            CONNECTING,
            ONLINE,
        };

        public static int[] values() {
            return valuesArray.clone();
        }

        protected ConnectionStatus() {
        }
    }

    /**
     * Int constants choosing between typing-user text (MEMBERS) and peer or member text (EMPTY).
     */
    static final class SubtitleState {
        public static final int MEMBERS = 1;
        public static final int EMPTY = 2;
        private static final int[] valuesArray = new int[]{
            MEMBERS,
            EMPTY,
        };

        public static int[] values() {
            return valuesArray.clone();
        }

        protected SubtitleState() {
        }
    }

    /**
     * Opens the attach dialog with camera at index 0 and gallery at index 1, the indexes
     * onAttachOptionSelected switches on.
     */
    @OnClick(R.id.attachImageView)
    protected void onAttachClick() {
        OptionList optionList = new OptionList((dialog, which, item) -> onAttachOptionSelected(dialog, which, item));

        OptionItem.Builder cameraOption = new OptionItem.Builder(this).setTitle(R.string.label_take_photo)
            .setIcon(new IconDrawable(this).icon(GoogleMaterial.Icon.gmd_photo_camera).colorRes(R.color.gapp_iconDisabled));
        cameraOption.iconColor = ColorCompat.getColor(this, R.color.gapp_olivePrimary);
        optionList.addOption(cameraOption.build().toOption());

        OptionItem.Builder galleryOption = new OptionItem.Builder(this).setTitle(R.string.label_choose_from_gallery)
            .setIcon(new IconDrawable(this).icon(GoogleMaterial.Icon.gmd_photo_library).colorRes(R.color.gapp_iconDisabled));
        galleryOption.iconColor = ColorCompat.getColor(this, R.color.gapp_olivePrimary);
        optionList.addOption(galleryOption.build().toOption());

        new OptionDialog.Builder(this)
            .setTitle(R.string.title_change_avatar)
            .setAdapter(optionList)
            .show();
    }

    /**
     * Camera: image only and no crop, with the result coming back through onActivityResult under
     * REQUEST_ATTACH. Gallery: goes through MediaPermissions and returns through onImagesPicked
     * and the crop step. The dialog is dismissed for every index.
     */
    private void onAttachOptionSelected(OptionDialog dialog, int which, OptionItem item) {
        switch (which) {
            case 0:
                CameraActivity.CameraOptions options = new CameraActivity.CameraOptions();
                options.cropEnabled = false;
                options.mediaType = BaseActivity.MediaType.IMAGE;
                startActivityForResult(CameraActivity.createIntent(this, options), REQUEST_ATTACH);
                break;
            case 1:
                MediaPermissions.openGallery(this);
                break;
        }
        dialog.dismiss();
    }

    /**
     * Copy and Share both take text items' content or image items' Uri string; any other item type
     * gives null, and then nothing happens. Delete captures the sid and uuid and opens a separate
     * confirmation dialog. The action dialog itself is dismissed in every case.
     */
    private void onMessageOptionSelected(BaseMessageItem msg, OptionDialog dialog, int which, OptionItem item) {
        String content = null;

        switch (which) {
            case 0:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Without a clipboard service the copy is skipped, but the dialog is still
                // dismissed below.
                if (clipboard == null) break;

                content = null;
                if (msg instanceof TextMessageItem) {
                    content = ((TextMessageItem) msg).content;
                } else if (msg instanceof ImageMessageItem) {
                    content = ((ImageMessageItem) msg).content.toString();
                }

                if (content != null) {
                    ClipData clip = ClipData.newPlainText(null, content);
                    clipboard.setPrimaryClip(clip);
                    showToast(getString(R.string.popup_text_copied), Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                content = null;
                if (msg instanceof TextMessageItem) {
                    content = ((TextMessageItem) msg).content;
                } else if (msg instanceof ImageMessageItem) {
                    content = ((ImageMessageItem) msg).content.toString();
                }

                if (content != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.label_share_message)));
                }
                break;
            case 2:
                final String sid = msg.messageSid;
                final String uuid = msg.messageUuid;
                new OptionDialog.Builder(this).setDestructive().setPositiveListener((optionDialog, whichButton) -> removeMessage(sid, uuid, optionDialog, whichButton)).setTitle(R.string.label_delete_message).setMessage(R.string.dialog_text_confirm_delete).setNegativeText(R.string.label_cancel).setPositiveText(R.string.label_delete).create().show();
                break;
        }
        dialog.dismiss();
    }

    /**
     * Sends both identifiers captured when Delete was chosen to the view model.
     */
    private void removeMessage(String sid, String uuid, OptionDialog dialog, DialogAction action) {
        ((ChatChannelViewModel) viewModel).deleteMessage(sid, uuid);
    }

    /**
     * Shows the send button only while the trimmed text is non-blank. On each change, if the chat
     * client is ready, it fetches the channel by sid and passes the result to
     * ChannelFetchCallback.
     */
    @OnTextChanged(R.id.editText)
    protected void onTextChanged(Editable editable) {
        setInputActive(!TextUtils.isEmpty(editable.toString().trim()));

        AppComponent component = (AppComponent) getApplication();
        ChatClientManager clientManager = component.chatClient;

        if (clientManager.isClientReady()) clientManager.client.getChannels().getChannel(sid, new ChannelFetchCallback(clientManager));
    }

    public final void openImagePicker() {
        startImagePicker(BaseActivity.MediaType.IMAGE);
    }

    /**
     * The transition is prepared and started before the visibility change, so that change animates
     * over 100 ms.
     */
    private void setInputActive(boolean isActive) {
        TransitionUtils.prepare(inputContainerConstraintLayout);
        TransitionUtils.animate(inputContainerConstraintLayout, new TransitionConfig().setDuration(100L));
        if (isActive) {
            sendImageView.setVisibility(View.VISIBLE);
        } else {
            sendImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Routes the confirm dialog's positive button to the callback.
     */
    private static void onPositiveClick(ConfirmCallback callback, OptionDialog dialog, DialogAction action) {
        callback.onConfirmed();
    }

    /**
     * Routes the negative button to the callback's cancel path.
     */
    private static void onNegativeClick(ConfirmCallback callback, OptionDialog dialog, DialogAction action) {
        callback.onCancelled();
    }

    /**
     * Yes calls onConfirmed and No calls onCancelled through the static helpers above.
     */
    public final void showConfirmDialog(ConfirmCallback callback) {
        new OptionDialog.Builder(this).setMessage(R.string.dialog_text_confirm_remove_user).setNegativeText(R.string.label_no).setPositiveText(R.string.label_yes).setPositiveListener((optionDialog, whichButton) -> onPositiveClick(callback, optionDialog, whichButton)).setNegativeListener((optionDialog, whichButton) -> onNegativeClick(callback, optionDialog, whichButton)).show();
    }

    /**
     * Request code that ties the camera result back to onActivityResult.
     */
    private static final int REQUEST_ATTACH = 9001;

    /**
     * Ignores null or invalid channels. In a one-to-one chat it loads the other member's avatar
     * and, only when the channel has at most two members, that member's name, falling back to an
     * unknown-user label. A group shows its own avatar and name. The name state set here decides
     * the subtitle, and the title is written even when it is null.
     */
    private void updateHeader(ChatChannel channel) {

        if (channel == null) return;

        if (!channel.isValid()) return;

        long ownId = getDataStore().getLong("own_id");

        String title = null;
        ImageLoaderRequest glideRequest = ImageLoaderProvider.get(this);
        ImageRequest<Drawable> builder = null;

        switch (channel.getTypeEnum()) {
            case ONE_TO_ONE:
                ChannelMember interlocutor = channel.getMemberByIdentityOrDefault(ownId, true);
                if (interlocutor != null) {
                    builder = glideRequest.load(interlocutor.getUserAvatar()).placeholder(R.drawable.ic_account_circle_woodsmoke_20dp).error(R.drawable.ic_account_circle_woodsmoke_20dp);
                    if (channel.getMembersCount() <= 2) {
                        title = interlocutor.getUserName();
                        if (TextUtils.isEmpty(title)) {
                            title = getApplication().getString(R.string.label_unknown_user);
                        }
                    }
                }
                setNameState(NameState.PERSON);
                break;
            case GROUP:
                builder = glideRequest.load(channel.getAvatar()).placeholder(R.drawable.ic_group_woodsmoke_20dp).error(R.drawable.ic_group_woodsmoke_20dp);
                title = channel.getName();
                setNameState(NameState.GROUP);
                break;
        }

        nameTextView.setText(title);
        // Loads through the image request chain with a circle crop into the header avatar; nothing
        // loads when no request was built.
        if (builder != null) builder.transform(ImageTransforms.circleCrop()).centerCrop().into(avatarImageView);
    }

    /**
     * In a one-to-one chat, opens the other member's profile and stops quietly if the member or
     * user is missing. In a group, opens the group screen for this sid.
     */
    @OnClick(R.id.headerContainerConstraintLayout)
    protected void onHeaderClick() {
        ChatChannel chatChannel = ((ChatChannelViewModel) viewModel).channel.getValue();

        if (chatChannel == null) return;
        switch (chatChannel.getTypeEnum()) {
            case ONE_TO_ONE:
                long ownId = getDataStore().getLong("own_id");
                ChannelMember channelMember = chatChannel.getMemberByIdentityOrDefault(ownId, true);

                if (channelMember == null) return;
                ChannelMessage user = channelMember.getUser();

                if (user == null) return;
                startActivity(ProfileActivityImpl.createIntent(ChatRoomActivity.this, user.getId()));
                break;
            case GROUP:
                startActivity(GroupChatActivity.createIntent(ChatRoomActivity.this, sid));
                break;
        }
    }

    /**
     * Scrolls only when the first fully visible item is at position 0 or 1, meaning the user is at
     * or next to the newest message. For example, a user who has scrolled up to position 7 is not
     * moved. The scroll is posted 250 ms later.
     */
    private void onNewMessageScroll(Boolean scroll) {
        if (scroll == null) return;
        if (recyclerView == null) return;
        if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 1) {
            recyclerView.postDelayed(() -> scrollToBottom(), 250);
        }
    }

    /**
     * Int constants for the header kind. MEMBER_COUNT is the start value until updateHeader sets
     * PERSON or GROUP.
     */
    static final class NameState {
        public static final int PERSON = 1;
        public static final int GROUP = 2;
        public static final int MEMBER_COUNT = 3;
        private static final int[] valuesArray = new int[]{
            PERSON,
            GROUP,
            MEMBER_COUNT,
        };

        public static int[] values() {
            return valuesArray.clone();
        }

        protected NameState() {
        }
    }
}
