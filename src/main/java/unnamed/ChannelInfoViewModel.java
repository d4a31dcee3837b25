/*
 * Backs a channel details screen. It exposes the channel, its current members and whether the user
 * is admin as LiveData, reloading them when the chat client reports channel events through
 * onEvent. Member additions, leaving and renaming are handed to the chat client. Channel removal
 * raises navigateBack, and error text goes to errorMessage. Avatar changes first upload the image
 * through uploadImage and then pass the returned URL to the chat client.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;

import java.util.List;
import androidx.lifecycle.MutableLiveData;
import io.realm.RealmResults;
import io.realm.Sort;

public class ChannelInfoViewModel extends BaseChannelViewModel
    implements ChatClientManager.ChatSessionListener, ChatClientManager.ChannelEventListener {

    public final String channelSid;

    public final MutableLiveData<ChatChannel> channel = new MutableLiveData<>();
    public final MutableLiveData<List<ChannelMember>> members = new MutableLiveData<>();
    public final MutableValue<long[]> memberIds = new MutableValue<>();
    public final MutableValue<Boolean> navigateBack = new MutableValue<>();
    public final MutableLiveData<Boolean> isAdmin = new MutableLiveData<>();

    public final MutableLiveData<Boolean> isUploading = new MutableLiveData<>();

    public ChannelInfoViewModel(Application application, String channelSid) {
        super(application);

        // Registers the channel with the chat client before the listeners for it are added.
        getChatClient().registerChannel(channelSid);

        this.channelSid = channelSid;
        this.isAdmin.setValue(false);

        // Both listeners are removed in onCleared.
        getChatClient().addChannelListener(channelSid, this);
        getChatClient().addChannelEventListener(this);

        // Both loads look the channel up in the repository. If it is absent, neither LiveData is
        // set and isAdmin stays false.
        loadMembers();
        loadChannel();
    }

    private void loadChannel() {

        ChatChannel chatChannel = channelRepository.getChannel(channelSid);
        if (chatChannel != null) {
            channel.setValue(chatChannel);
        }
    }

    private void loadMembers() {

        ChatChannel chatChannel = channelRepository.getChannel(channelSid);
        if (chatChannel != null) {

            // Only entries with isMember true, admins first. The result is a live RealmResults
            // tied to session, so it becomes unreadable once onCleared closes the session.
            RealmResults<ChannelMember> members = chatChannel.getChannelMembers().where()
                .equalTo("isMember", Boolean.TRUE)
                .sort("isAdmin", Sort.DESCENDING)
                .findAll();

            this.members.setValue(members);
            // Admin status is decided from the channel's creator, not from the members' isAdmin
            // flags.
            this.isAdmin.setValue(getChatClient().isAdmin(chatChannel.getCreator()));
        }
    }

    public final void addMembers(long[] membersIds) {
        getChatClient().addMembers(channelSid, membersIds);
    }

    public final void leaveChannel() {
        getChatClient().removeChannel(channelSid);
    }

    public final void renameChannel(String name) {
        getChatClient().renameChannel(channelSid, name);
    }

    @Override
    public final void onCleared() {
        // The chat client is reached through the application, so the listeners can still be
        // removed after the session is closed.
        super.onCleared();

        getChatClient().removeChannelListener(channelSid, this);
        getChatClient().removeChannelEventListener(this);
    }

    @Override
    public final void onEvent(String sid, int event) {

        boolean loadMembers = false;
        boolean loadChannel = false;

        // event values are 1-based
        EventType type = EventType.values()[event - 1];
        // Event 1 maps to values()[0]. Event 0, or a value past the enum's length, throws
        // ArrayIndexOutOfBoundsException. Types not listed set neither flag, so nothing reloads.
        switch (type) {

            case JOINED:
                loadChannel = true;
                break;

            case LEFT:
                loadChannel = true;
                break;

            case SYNCHRONIZED:
                loadChannel = true;
                break;

            case MESSAGE_ADDED:
                loadMembers = true;
                break;

            case MESSAGE_UPDATED:
                loadMembers = true;
                break;

            case MESSAGE_DELETED:
                loadMembers = true;
                break;

        }

        // Join, leave and sync reload the channel; the three message events reload members.
        if (loadChannel) {
            this.loadChannel();
        }

        if (loadMembers) {
            this.loadMembers();
        }
    }

    @Override
    public final void onUserStartedTyping(ChannelMessage user) {

    }

    @Override
    public final void onUserStoppedTyping(ChannelMessage user) {

    }

    @Override
    public final void onChannelReady(String s) {

    }

    @Override
    public final void onChannelNotice(String message) {

    }

    @Override
    public final void onErrorText(String errorMessage) {
        this.errorMessage.setValue(errorMessage);
    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void onChannelRemoved() {
        // Removal by the chat client only signals the screen to go back; the view model itself is
        // not cleared here.
        navigateBack.setValue(true);
    }

    /**
     * isUploading is raised before subscribing and cleared on the success, the failure and the
     * empty (not an image) path. The subscription is added so that onCleared disposes it.
     */
    public final void uploadAvatar(Uri uri) {
        isUploading.setValue(true);
        addDisposable(uploadImage(uri).subscribe(
            path -> this.onAvatarUploaded(path),
            error -> this.onAvatarUploadFailed(error),
            () -> isUploading.postValue(false)));
    }

    private void onAvatarUploaded(DataResponse<Content> uploadedImage) throws Exception {
        // Takes the URL from the upload response's data, so a response without data fails here.
        getChatClient().updateAvatar(channelSid, uploadedImage.data.getUrl());
        isUploading.setValue(false);
    }

    private void onAvatarUploadFailed(Throwable error) throws Exception {
        isUploading.setValue(false);
        setError(error);
    }
}
