/*
 * Shows the user's chat channels and the actions on them. initArguments sets up the toolbar and a
 * RecyclerView whose adapter chains three sections: header, rooms and footer. createViewModel
 * connects ChannelListViewModel's observed values to bindRooms, openCreateGroupChannel and
 * openChatRoom. Both the plus button and the placeholder button open a user picker, and its result
 * asks the view model to create a channel. Tapping a room opens it, while a long press offers
 * leave or delete behind a confirmation dialog that ends in deleteChannel; the list is reloaded
 * from the view model on each resume.
 */
package dk.torvador.app.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import dk.torvador.app.R;
import dk.torvador.app.ui.chat.adapters.ChatRoomItem;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.view.wrappers.PlaceholderWrapper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDialog;
import unnamed.BaseFragment;
import unnamed.BaseViewModel;
import unnamed.ChannelListViewModel;
import unnamed.ChannelMember;
import unnamed.ChatChannel;
import unnamed.ColorCompat;
import unnamed.DialogButton;
import unnamed.IconDrawable;
import unnamed.IconListAdapter;
import unnamed.IconListItem;
import unnamed.ItemClickHook;
import unnamed.ItemLongClickHook;
import unnamed.ListAdapterState;
import unnamed.ListDiffer;
import unnamed.ListItem;
import unnamed.PlaceholderTransition;
import unnamed.ReceiptItem;
import unnamed.ReceiptSectionHolder;
import unnamed.RecyclerViewObserver;
import unnamed.RecyclerViewUtils;
import unnamed.SectionAdapter;
import unnamed.SettingsRepository;
import unnamed.ToolbarContract;
import unnamed.TransitionUtils;
import unnamed.ViewModelLocator;

public class ChatRoomsFragment extends BaseFragment implements ToolbarContract.ForwardActionListener {

    public static ChatRoomsFragment newInstance() {
        ChatRoomsFragment fragment = new ChatRoomsFragment();
        return fragment;
    }

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The room section sits between the header and footer sections, and its item count decides the
     * section ids in getItemIdForPosition.
     */
    private ListAdapterState<ChatRoomItem> roomItems;
    private ListAdapterState<ReceiptHeaderItem> headerItems;
    private ListAdapterState<ReceiptItem> footerItems;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_chat_rooms;
    }

    @Override
    public final void initArguments(Bundle bundle) {
        super.initArguments(bundle);

        // The toolbar is configured only when a listener is attached. The forward action gets the
        // plus icon with an empty title.
        if (listener != null) {
            listener.setTitleRes(R.string.chats);
            listener.setForwardTitle("");
            listener.setForwardIconRes(R.drawable.plus);
            listener.setForwardListener(this);
        }

        ((ChatPlaceholderWrapper) placeholder).button.setOnClickListener(this::onPlaceholderButtonClick);
        requireContext();

        // Support for vertical linearLayout
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        RecyclerViewUtils.setup(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Setup adapter AND states
        roomItems = new ListAdapterState<>();
        headerItems = new ListAdapterState<>();
        footerItems = new ListAdapterState<>();

        // The order in this list is the display order: headers first, then rooms, then footers.
        final RecyclerViewObserver adapter = RecyclerViewObserver.create(new ArrayList<SectionAdapter>() {{
            add(headerItems);
            add(roomItems);
            add(footerItems);
        }}, null);

        // Setup section decoration
        ReceiptSectionHolder decoration = ReceiptSectionHolder.builder(requireContext())
                .useDefaults()
                .sectionIdProvider(this::getItemIdForPosition)
                .build();

        // Both hooks return a target only for room rows, namely their root layout. Header and
        // footer rows get null, so taps and long presses on them are not handled here.
        adapter.addEventHook(new ItemClickHook() {
            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof ChatRoomItem.ViewHolder) {
                    ChatRoomItem.ViewHolder adapterViewHolder = (ChatRoomItem.ViewHolder) viewHolder;
                    return adapterViewHolder.constraintLayout;
                }
                return null;
            }

            @Override
            public void onClick(View v, int adapterPosition, RecyclerViewObserver adapter, ListItem data) {
                ChatRoomItem roomItem = (ChatRoomItem) data;
                Context context = v.getContext();
                // Opens the room for the tapped item's channel id.
                Intent chatRoomIntent = ChatRoomActivity.createIntent(context, roomItem.channelId);
                startActivity(chatRoomIntent);
            }
        }).addEventHook(new ItemLongClickHook() {
            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof ChatRoomItem.ViewHolder) {
                    ChatRoomItem.ViewHolder adapterViewHolder = (ChatRoomItem.ViewHolder) viewHolder;
                    return adapterViewHolder.constraintLayout;
                }
                return null;
            }

            @Override
            public boolean onLongClick(View v, int adapterPosition, RecyclerViewObserver adapter, ListItem data) {
                ChatRoomItem roomItem = (ChatRoomItem) data;
                onRoomLongClick(roomItem);
                // Returning true marks the long press as handled.
                return true;
            }
        });

        // Setup adapter
        recyclerView.setAdapter(adapter);
        // Both helpers receive the same adapter, decoration and three section states.
        scheduleListUpdate(recyclerView, decoration, adapter, roomItems, headerItems, footerItems);
        observeListChanges(recyclerView, decoration, adapter, roomItems, headerItems, footerItems);
    }

    private void onPlaceholderButtonClick(View view) {
        openUserPicker();
    }

    /**
     * Positions from headerCount up to, but not including, headerCount + count get section id 3,
     * and all others get 0. With 1 header, 5 rooms and 1 footer, positions 1 to 5 get 3.
     */
    private long getItemIdForPosition(int adapterIndex, int position) {
        int headerCount = headerItems.getItemCount();
        int count = roomItems.getItemCount();

        boolean isSection = position >= headerCount && position < headerCount + count;
        if (isSection) {
            return 3L;
        }
        return 0L;
    }

    @Override
    public void onToolbarForwardActionClicked(View view) {
        openUserPicker();
    }

    private void openUserPicker() {
        // The user's own id, stored under "own_id", is placed in the picker's id array.
        long userId = requireDataStore().getLong("own_id");

        Intent selectIntent = SelectUsersActivity.createIntent(requireContext(),
                R.string.new_group, new long[]{userId});
        // onActivityResult matches this request code, 9002.
        startActivityForResult(selectIntent, 9002);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A channel is created only for a 9002 result that has data and a non-null id array.
        if (requestCode == 9002 && data != null) {
            long[] ids = SelectUsersActivity.getSelectedIds(data.getExtras());
            if (ids != null) {
                ((ChannelListViewModel) viewModel).createDefaultChannel(ids);
            }
        }
    }

    /**
     * Raw list: each entry is cast to ChannelSummary, so any other element type throws
     * ClassCastException.
     */
    private void bindRooms(List rooms) {
        // A null list or a missing data store leaves the current items as they are.
        if (rooms == null) {
            return;
        }
        SettingsRepository dataStore = getDataStore();
        if (dataStore == null) {
            return;
        }
        long ownId = dataStore.getLong("own_id");

        List<ChatRoomItem> items = new ArrayList<>();
        for (ChannelListViewModel.ChannelSummary summary : (List<ChannelListViewModel.ChannelSummary>) rooms) {
            ChatChannel channel = summary.channel;
            String title = null;
            String avatar = null;
            // One-to-one rooms take the avatar from the member that getMemberByIdentityOrDefault
            // returns for the own id. The title is set only when the channel has fewer than 3
            // members: with 2 members the name shows, with 3 it stays null. Group rooms use the
            // channel's own name and avatar, and other types keep both null.
            switch (channel.getTypeEnum()) {
                case ONE_TO_ONE:
                    ChannelMember channelMember = channel.getMemberByIdentityOrDefault(ownId, true);
                    if (channelMember != null) {
                        avatar = channelMember.getUserAvatar();
                        if (summary.channel.getMembersCount() < 3) {
                            title = channelMember.getUserName();
                        }
                    }
                    break;
                case GROUP:
                    title = channel.getName();
                    avatar = channel.getAvatar();
                    break;
                default:
                    break;
            }

            items.add(new ChatRoomItem(summary, avatar, title));
        }

        // Counted before setItems, because afterwards the adapter would already contain the new
        // rooms and a first load could not be detected.
        boolean alreadyShowing = RecyclerViewUtils.getItemCount(recyclerView) > 0;
        ListDiffer.setItems(roomItems, items);
        // When the list is loaded for the first time, scroll to the top
        if (!alreadyShowing) {
            // Posted so the scroll runs after the RecyclerView has processed the new items.
            recyclerView.post(this::scrollToTop);
        }
    }

    /**
     * Receives the id arrays from channelIds and ignores null ones. The activity is started with
     * request code 9003.
     */
    private void openCreateGroupChannel(long[] ids) {
        if (ids == null) {
            return;
        }
        startActivityForResult(CreateGroupChannelActivity.createIntent(requireContext(), ids), 9003);
    }

    /**
     * Null channel ids from channelToOpen are ignored.
     */
    private void openChatRoom(String channelId) {
        if (channelId == null) {
            return;
        }
        Context context = requireContext();
        startActivity(ChatRoomActivity.createIntent(context, channelId));
    }

    @Override
    public final PlaceholderWrapper createPlaceholder(View view) {
        return new ChatPlaceholderWrapper(view);
    }

    @Override
    public final void setPlaceholderState(int state) {
        ViewGroup viewGroup = placeholder.constraintLayout;
        if (viewGroup != null) {
            // The transition only starts once the placeholder has been laid out with a non-zero
            // size. Until then, state changes apply without animation.
            if (viewGroup.getWidth() > 0 && viewGroup.getHeight() > 0) {
                TransitionUtils.beginDelayedTransition(constraintLayout, new PlaceholderTransition().forTarget(viewGroup));
            }
        }
        super.setPlaceholderState(state);
    }

    @Override
    public final void onResume() {
        // Reloads the rooms on every resume, so changes made elsewhere show up on return.
        super.onResume();
        ((ChannelListViewModel) viewModel).refreshList();
    }

    /**
     * Guards against a null recyclerView when the posted call runs.
     */
    private void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void onRoomLongClick(ChatRoomItem item) {
        Context context = requireContext();
        // The dialog adapter calls onRoomActionSelected with the item captured here.
        IconListAdapter adapter = new IconListAdapter((AppDialog dialog, int index, IconListItem listItem) -> onRoomActionSelected(item, dialog, index, listItem));

        // Only GROUP and ONE_TO_ONE get a label; any other type keeps 0 as the content resource.
        int titleRes = 0;
        switch (item.type) {
            case GROUP:
                titleRes = R.string.leave_group;
                break;
            case ONE_TO_ONE:
                titleRes = R.string.delete_chat;
                break;
            default:
                break;
        }

        IconListItem.Builder builder = new IconListItem.Builder(context)
                .content(titleRes)
                .icon(new IconDrawable(context).icon(GoogleMaterial.Icon.gmd_delete)
                        .colorRes(R.color.material_drawer_primary_icon));
        builder.backgroundColor = ColorCompat.getColor(context, R.color.colorAccent);
        // The dialog holds a single entry, so index 0 is its only action.
        adapter.add(builder.applyDefaults().build());

        new AppDialog.Builder(context)
                .title(R.string.options)
                .adapter(adapter)
                .show();
    }

    private void onRoomActionSelected(ChatRoomItem item, AppDialog dialog, int position, IconListItem item2) {
        // Position 0 opens a confirmation whose texts depend on the type, and the default branch
        // falls through to the group texts. The options dialog is dismissed whatever position was
        // chosen.
        switch (position) {
            case 0:
                Context context = requireContext();

                int titleRes = 0;
                int bodyRes = 0;
                int titleButtonRes = 0;
                switch (item.type) {
                    default:
                    case GROUP:
                        titleRes = R.string.leave_room_group_dialog_title;
                        bodyRes = R.string.leave_room_group_dialog_body;
                        titleButtonRes = R.string.leave_group;
                        break;
                    case ONE_TO_ONE:
                        titleRes = R.string.leave_room_1to1_dialog_title;
                        bodyRes = R.string.leave_room_1to1_dialog_body;
                        titleButtonRes = R.string.delete_chat;
                        break;
                }

                new AppDialog.Builder(context)
                        .applyDefaultTheme()
                        .onPositive((confirmDialog, which) -> leaveRoom(item, confirmDialog, which))
                        .title(titleRes)
                        .content(bodyRes)
                        .positiveText(titleButtonRes)
                        .negativeText(R.string.cancel)
                        .build()
                        .show();
                break;
        }
        dialog.dismiss();
    }

    /**
     * Reached from the confirmation's positive button. It asks the view model to delete the
     * channel by id.
     */
    private void leaveRoom(ChatRoomItem item, AppDialog dialog, DialogButton which) {
        ((ChannelListViewModel) viewModel).deleteChannel(item.channelId);
    }

    @Override
    public final BaseViewModel createViewModel() {
        // The base class's view model is discarded and replaced by a ChannelListViewModel from
        // ViewModelLocator.
        super.createViewModel();
        ChannelListViewModel channelViewModel = ViewModelLocator.forFragment(this, null).get(ChannelListViewModel.class);

        // Summaries fill the list, id arrays open group creation, and channelToOpen carries a
        // channel id that opens that room.
        channelViewModel.channelSummaries.observe(this, this::bindRooms);
        channelViewModel.channelIds.observe(this, this::openCreateGroupChannel);
        channelViewModel.channelToOpen.observe(this, this::openChatRoom);

        return channelViewModel;
    }

}
