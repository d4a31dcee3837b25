/*
 * Shows a group chat's details screen as one RecyclerView built from four sections, in this order:
 * receipt header, group header, members and footer. The sections are fed by ChannelInfoViewModel's
 * live data, whose observers write into the single group header item or diff the member rows.
 * Clicks on header views either start other screens (camera with request 9005, user picker with
 * request 9004) or open dialogs. Their results return through onActivityResult into the view
 * model. groupId comes from the launch intent and must be set before createViewModel passes it to
 * the factory. After every insertion or removal, the sticky header decoration is refreshed on a
 * posted callback.
 */
package dk.torvador.app.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.chat.adapters.GroupChatHeaderItem;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.common.adapters.ShortUserExtendedItem;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdapterItem;
import unnamed.AppDialog;
import unnamed.BaseActivity;
import unnamed.BaseItem;
import unnamed.BaseViewModel;
import unnamed.ChannelInfoViewModel;
import unnamed.ChannelInfoViewModelFactory;
import unnamed.ChannelMember;
import unnamed.ChatChannel;
import unnamed.ClickHook;
import unnamed.DialogButton;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.ReceiptItem;
import unnamed.ReceiptSectionHolder;
import unnamed.RecyclerViewObserver;
import unnamed.RecyclerViews;
import unnamed.SectionAdapter;
import unnamed.SectionDiff;
import unnamed.ViewModelLocator;

public class GroupChatActivity extends AbstractToolbarActivity {

    /**
     * Key under which createIntent stores the channel sid and initImagePicker reads it back.
     */
    private static final String extraSid = KeyFactory.key("GroupChatActivity", "SID");

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Channel sid from the launch intent, or null when the intent has no extras; it is handed to
     * ChannelInfoViewModelFactory.
     */
    private String groupId;
    /**
     * Combined adapter over the four sections; a row's global position is its offset within the
     * section list order set in initViews.
     */
    private RecyclerViewObserver<BaseItem> adapter;
    /**
     * Built with header ids from getItemIdForPosition and refreshed through postStickyUpdate.
     */
    private ReceiptSectionHolder stickyHeaderDecoration;
    /**
     * The receipt, group header and footer sections each receive exactly one item in initViews,
     * while the members section is filled only by updateMembers.
     */
    private ListAdapterState<ReceiptHeaderItem> receiptSection;
    private ListAdapterState<GroupChatHeaderItem> groupHeaderSection;
    private ListAdapterState<ShortUserExtendedItem> membersSection;
    private ListAdapterState<ReceiptItem> footerSection;

    public static Intent createIntent(Context context, String sid) {

        var result = new Intent(context, GroupChatActivity.class);
        result.putExtra(extraSid, sid);
        return result;
    }

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Missing extras leave groupId null rather than throwing.
        this.groupId = extras == null ? null : extras.getString(extraSid);
    }

    /**
     * Ignores null, then flips the uploading flag on the single header item and redraws just that
     * one row at its global position.
     */
    private void updateHeaderUploading(Boolean isUploading) {
        if (isUploading == null) return;

        groupHeaderSection.getItem(0).uploading = isUploading;
        adapter.notifyRangeChanged(groupHeaderSection.getGlobalPosition(0), 1, null);
    }

    /**
     * Triggered when the add-participants click sets memberIds; the current ids are passed as the
     * picker's excluded ids, and request code 9004 routes the result to onActivityResult.
     */
    private void openUserPicker(long[] oldIds) {
        if (oldIds == null) return;

        var route = SelectUsersActivity.createIntent(this, R.string.other_sid, oldIds);
        startActivityForResult(route, 9004);
    }

    /**
     * Any non-null value finishes the screen, including false.
     */
    private void closeOnRequest(Boolean shouldClose) {
        if (shouldClose == null) return;

        finish();
    }

    /**
     * Same update pattern as updateHeaderUploading, but locates the row through
     * adapter.getPosition(0L) instead of the section's global position.
     */
    private void updateHeaderAdmin(Boolean isAdmin) {
        if (isAdmin == null) return;

        groupHeaderSection.getItem(0).admin = isAdmin;
        adapter.notifyRangeChanged(adapter.getPosition(0L), 1, null);
    }

    private void showMessage(String message) {
        if (message == null) return;

        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * resultCode is not checked, so a returned intent carrying ids adds members regardless of it;
     * a null data intent ends handling for either request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 9004: {
                if (data == null) return;

                long[] ids = SelectUsersActivity.getSelectedIds(data.getExtras());
                if (ids != null) {
                    ((ChannelInfoViewModel) viewModel).addMembers(ids);
                }
                break;
            }
            case 9005: {
                if (data == null) return;
                // The value of the first entry, not its key, is the Uri uploaded as the new
                // avatar.
                Map.Entry<Uri, Uri> entry = CameraActivity.getFirstImageUri(data.getExtras());
                ChannelInfoViewModel channelInfoViewModel = (ChannelInfoViewModel) viewModel;
                Uri uri = entry.getValue();

                channelInfoViewModel.uploadAvatar(uri);
                break;
            }
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_chat;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        // Sections must exist before the adapter is created, and the adapter must exist before the
        // header items are added and the hooks attached.
        super.initViews(savedInstanceState);

        configureBackwardDefault();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        RecyclerViews.configure(recyclerView);

        receiptSection = new ListAdapterState<>();
        groupHeaderSection = new ListAdapterState<>();
        membersSection = new ListAdapterState<>();
        footerSection = new ListAdapterState<>();

        // The order of these adds fixes the global layout, e.g. with three members: receipt 0,
        // group header 1, members 2 to 4, footer 5.
        adapter = RecyclerViewObserver.create(new ArrayList<SectionAdapter>() {{
            add(receiptSection);
            add(groupHeaderSection);
            add(membersSection);
            add(footerSection);
        }}, null);
        stickyHeaderDecoration = ReceiptSectionHolder.from(this).newBuilder()
                .headerIds(this::getItemIdForPosition)
                .build();

        // The header-updating methods call getItem(0) on these one-item sections, which depends on
        // these adds having run.
        groupHeaderSection.add(new GroupChatHeaderItem());
        receiptSection.add(new ReceiptHeaderItem());
        footerSection.add(new ReceiptItem());

        // Each hook's getTargetView returns null for other view holders, so a click handler only
        // fires for its own view type.
        adapter.addEventHook(new ClickHook() {
            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {

                return viewHolder instanceof GroupChatHeaderItem.ViewHolder ? ((GroupChatHeaderItem.ViewHolder) viewHolder).avatarImageView : null;
            }

            @Override
            public void onClick(View view, int i, RecyclerViewObserver recyclerViewObserver, AdapterItem item) {
                // Requests a square image cropped to an oval, images only; the result comes back
                // under request code 9005.
                CameraActivity.CameraOptions cameraOptions = new CameraActivity.CameraOptions();
                cameraOptions.aspectX = 1;
                cameraOptions.aspectY = 1;
                CameraActivity.CameraOptions croppedOptions = cameraOptions.setCropShape(CropImageView.CropShape.OVAL);
                croppedOptions.cropEnabled = true;
                croppedOptions.mediaType = BaseActivity.MediaType.IMAGE;

                Intent cameraIntent = CameraActivity.createIntent(GroupChatActivity.this, croppedOptions);
                startActivityForResult(cameraIntent, 9005);
            }
        }).addEventHook(new ClickHook() {
            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {

                return viewHolder instanceof GroupChatHeaderItem.ViewHolder ? ((GroupChatHeaderItem.ViewHolder) viewHolder).addParticipantsConstraintLayout : null;
            }

            @Override
            public void onClick(View view, int i1, RecyclerViewObserver recyclerViewObserver, AdapterItem item) {
                // Reloads the channel, copies its user ids into a primitive array, and publishes
                // them on memberIds; the observer set in createViewModel then opens the user
                // picker.
                ChannelInfoViewModel channelInfoViewModel = ((ChannelInfoViewModel) viewModel);
                ChatChannel channel = (ChatChannel) channelInfoViewModel.channelRepository.load(channelInfoViewModel.channelSid);
                List<Long> ids = channel.getUserIds(true);
                long[] idsArray = new long[ids.size()];
                int size = ids.size();

                for (int i = 0; i < size; i++) {
                    idsArray[i] = ids.get(i);
                }
                channelInfoViewModel.memberIds.setValue(idsArray);
            }
        }).addEventHook(new ClickHook() {
            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {

                return viewHolder instanceof GroupChatHeaderItem.ViewHolder ? ((GroupChatHeaderItem.ViewHolder) viewHolder).nameTextView : null;
            }

            @Override
            public void onClick(View view, int i1, RecyclerViewObserver recyclerViewObserver, AdapterItem item) {
                // Pre-fills the rename dialog with the current name, or leaves it empty if the
                // channel has not loaded yet; the entered text goes to renameGroup.
                ChatChannel channel = ((ChannelInfoViewModel) viewModel).channel.getValue();
                String name = channel != null ? channel.getName() : null;
                new AppDialog.Builder(GroupChatActivity.this)
                        .title(R.string.rename_group)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(getString(R.string.group_name_required), name,
                                GroupChatActivity.this::renameGroup)
                        .buildAndShow();
            }
        }).addEventHook(new ClickHook() {
            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {

                return viewHolder instanceof GroupChatHeaderItem.ViewHolder ? ((GroupChatHeaderItem.ViewHolder) viewHolder).leaveAndDeleteTextView : null;
            }

            @Override
            public void onClick(View view, int positionStart, RecyclerViewObserver recyclerViewObserver, AdapterItem item) {

                // Only the confirm action is wired, and it calls onLeaveConfirmed.
                new AppDialog.Builder(GroupChatActivity.this)
                        .withDefaults()
                        .onConfirm(GroupChatActivity.this::onLeaveConfirmed)
                        .title(R.string.leave_group)
                        .content(R.string.leave_group_confirmation)
                        .positiveText(R.string.leave_and_delete)
                        .negativeText(R.string.change_admin)
                        .build()
                        .show();
            }
        }).addEventHook(new ClickHook() {
            @Override
            public void onClick(View view, int positionStart, RecyclerViewObserver recyclerViewObserver, AdapterItem item) {
                // The clicked member row's identifier is used as the profile id to open.
                BaseItem user = (BaseItem) item;
                startActivity(ProfileActivityImpl.createIntent(GroupChatActivity.this, user.getIdentifier()));
            }

            @Override
            public View getTargetView(RecyclerView.ViewHolder viewHolder) {

                return viewHolder instanceof ShortUserExtendedItem.ViewHolder ? ((ShortUserExtendedItem.ViewHolder) viewHolder).constraintLayout : null;
            }
        });
        recyclerView.setAdapter(adapter);

        // Refreshes once for the header items added above; later changes are covered by the data
        // observer below.
        postStickyUpdate();

        // Reacts only to insertions and removals, so row updates through notifyRangeChanged or
        // notifyChanged do not refresh the sticky header.
        RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                postStickyUpdate();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                postStickyUpdate();
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
    }

    // Rows between the receipt section and the footer share header id 3, all others 0.
    private long getItemIdForPosition(int parent, int position) {

        // These are section sizes, not positions. With one receipt row, one header row and three
        // members, positions 1 to 4 get id 3, while 0 and the footer at 5 get id 0.
        int receiptPosition = receiptSection.getItemCount();
        int headerPosition = groupHeaderSection.getItemCount();
        int membersPosition = membersSection.getItemCount();
        return position >= receiptPosition && position < receiptPosition + headerPosition + membersPosition ? 3L : 0L;
    }

    @Override
    public void onBackwardActionClick(View v) {
        super.onBackwardActionClick(v);
        onBackPressed();
    }

    /**
     * Posting runs the refresh after the RecyclerView has processed the current change, instead of
     * during it.
     */
    private void postStickyUpdate() {
        if (recyclerView != null) {
            recyclerView.post(this::updateStickyHeader);
        }
    }

    private void updateStickyHeader() {
        if (recyclerView != null) {
            stickyHeaderDecoration.refresh(recyclerView);
        }
    }

    @Override
    public final BaseViewModel createViewModel() {
        // The returned view model is what the other methods later cast from the viewModel field.
        super.createViewModel();

        ChannelInfoViewModel channelInfoViewModel = ViewModelLocator.of(this, new ChannelInfoViewModelFactory(
                getApplication(), groupId
        )).get(ChannelInfoViewModel.class);

        // Every observer is bound to this activity's lifecycle; most of the handlers ignore null
        // values.
        channelInfoViewModel.channel.observe(this, this::updateGroupInfo);
        channelInfoViewModel.isUploading.observe(this, this::updateHeaderUploading);
        channelInfoViewModel.members.observe(this, this::updateMembers);
        channelInfoViewModel.memberIds.observe(this, this::openUserPicker);
        channelInfoViewModel.navigateBack.observe(this, this::closeOnRequest);
        channelInfoViewModel.isAdmin.observe(this, this::updateHeaderAdmin);
        channelInfoViewModel.errorMessage.observe(this, this::showMessage);

        return channelInfoViewModel;
    }

    /**
     * An empty input only shows a toast; TextUtils.isEmpty treats whitespace-only text as
     * non-empty, so a name such as " " is sent to renameChannel.
     */
    private void renameGroup(AppDialog dialog, CharSequence input) {
        String name = input.toString();
        if (!TextUtils.isEmpty(name)) {
            ChannelInfoViewModel channelInfoViewModel = (ChannelInfoViewModel) viewModel;
            channelInfoViewModel.renameChannel(name);
        } else {
            showToast(getString(R.string.blank_name), Toast.LENGTH_SHORT);
        }
    }

    private void onLeaveConfirmed(AppDialog materialDialog, DialogButton dialogAction) {
        ChannelInfoViewModel vm = (ChannelInfoViewModel) viewModel;
        vm.leaveChannel();
    }

    /**
     * Skips null members and members without a user, so five members with one missing user yield
     * four rows and a memberCount of 4. The badge is shown only on admins, and the header row is
     * then redrawn with the new count.
     */
    private void updateMembers(List<ChannelMember> members) {
        if (members == null) return;

        List<ShortUserExtendedItem> memberItems = new ArrayList<>();
        for (int i = 0, n = members.size(); i < n; i++) {
            ChannelMember member = members.get(i);
            if (member == null || member.getUser() == null) continue;

            ShortUserExtendedItem item = new ShortUserExtendedItem(member.getUser());
            item.showBadge = member.isAdmin();
            item.badgeText = "Admin";
            memberItems.add(item);
        }
        // Only the members section is diffed, so the other sections keep their single items.
        SectionDiff.apply(membersSection, memberItems);

        groupHeaderSection.getItem(0).memberCount = memberItems.size();

        adapter.notifyChanged(adapter.getPosition(0L));
    }

    /**
     * Ignores null; otherwise copies name and avatar into the header item and sets the toolbar
     * title from the same name.
     */
    private void updateGroupInfo(ChatChannel channel) {
        if (channel == null) return;

        setToolbarTitle(channel.getName());

        GroupChatHeaderItem groupChatHeaderItem = groupHeaderSection.getItem(0);
        groupChatHeaderItem.name = channel.getName();
        groupChatHeaderItem.avatar = channel.getAvatar();
        adapter.notifyRangeChanged(adapter.getPosition(0L), 1, null);
    }
}
