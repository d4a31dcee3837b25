/*
 * Robolectric tests of the group info screen. openGroup has Demo's client create a group with
 * Anna, opens it from Demo's chat list and taps the room header to reach GroupChatActivity. It
 * stores the service channel in the group field, which the tests then read to check the server
 * side of each action. The tests cover the header and member rows, renaming, avatar upload, adding
 * participants and leaving. The tall screen qualifier gives the RecyclerView enough height to lay
 * out every row that Chats.rows and Chats.find read.
 */
package dk.torvador.app.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.twilio.chat.Channel;
import com.twilio.chat.Member;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.chat.adapters.GroupChatHeaderItem;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChannelInfoViewModel;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupChatActivityTest {

    private Channel group;

    /** Demo's other device starts the group with Anna; then Demo opens its room and taps the header. */
    private GroupChatActivity openGroup(String name) throws Exception {
        group = Chats.startChat(Chats.phoneOf("demo", "demo1234"), name, 1, Chats.phoneOf("anna", "anna1234"));
        ChatRoomActivity room = Chats.openRoom(Chats.openChats("demo", "demo1234"), name);
        // Tapping the room header starts the info screen. That intent is read and built here,
        // because Robolectric does not launch it.
        room.headerContainerConstraintLayout.performClick();
        Intent info = shadowOf(room).getNextStartedActivity();
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class, info).setup().get();
        // Member rows load asynchronously, so the test waits for Anna's row before returning.
        TestSupport.await(() -> Chats.find(activity.recyclerView, "Anna Berg") != null);
        return activity;
    }

    private static List<String> identities(Channel channel) {
        List<String> identities = new ArrayList<>();
        for (Member member : channel.getMembers().getMembersList()) identities.add(member.getIdentity());
        return identities;
    }

    private static EditText input() {
        // The rename dialog's edit field is taken as the first child of its custom-view container.
        return (EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheGroupRenamesItAndOpensAMembersProfile() throws Exception {
        GroupChatActivity info = openGroup("Study group");
        List<String> rows = Chats.rows(info.recyclerView);
        // Chats.rows joins each visible row's texts with spaces. The header therefore reads as the
        // name, the member count, then its two actions.
        assertTrue(rows.toString(), rows.contains("Study group 2 members Add participants Leave and delete"));
        assertTrue(rows.toString(), rows.contains("Demo Jensen Admin"));
        View demo = info.recyclerView.findContainingItemView(Chats.find(info.recyclerView, "Demo Jensen"));
        // A bottom decoration height above zero on Demo's row shows an item decoration draws a
        // divider under members.
        assertTrue("a divider between the members", info.recyclerView.getLayoutManager().getBottomDecorationHeight(demo) > 0);

        Chats.tap(info.recyclerView, "Study group", false);
        // A blank name must be rejected with the blank_name toast, leaving the group name
        // unchanged.
        input().setText("");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(info.getString(R.string.blank_name), ShadowToast.getTextOfLatestToast());

        Chats.tap(info.recyclerView, "Study group", false);
        input().setText("Exam group");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name must reach the service channel's friendly name and also appear in the list.
        TestSupport.await(() -> "Exam group".equals(group.getFriendlyName()));
        TestSupport.await(() -> Chats.find(info.recyclerView, "Exam group") != null);

        Chats.tap(info.recyclerView, "Anna Berg", false);
        Intent profile = shadowOf(info).getNextStartedActivity();
        assertEquals(ProfileActivityImpl.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aFileThatIsNoImageStopsTheUploadAndANewAvatarIsUploadedAndSetOnTheGroup() throws Exception {
        GroupChatActivity info = openGroup("Photo club");
        ((GroupChatHeaderItem.ViewHolder) info.recyclerView.findViewHolderForAdapterPosition(1)).avatarImageView.performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        // A text file is returned as the photo. The test waits for isUploading to turn false,
        // which shows the upload stopped.
        TestSupport.returnPhoto(info, camera, "notes.txt");
        TestSupport.await(() -> Boolean.FALSE.equals(((ChannelInfoViewModel) info.viewModel).isUploading.getValue()));

        ((GroupChatHeaderItem.ViewHolder) info.recyclerView.findViewHolderForAdapterPosition(1)).avatarImageView.performClick();
        // Each avatar tap starts a new camera intent, so the next one is read again before
        // returning the image.
        camera = shadowOf(info).getNextStartedActivity();
        TestSupport.returnPhoto(info, camera, "avatar.png");

        TestSupport.await(() -> group.getAttributes().has("avatar"));
        // A real image must end with an "avatar" attribute on the service channel, holding the
        // uploaded file's URL.
        assertTrue(group.getAttributes().getString("avatar").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void participantsArePickedFromThoseNotInTheGroup() throws Exception {
        GroupChatActivity info = openGroup("Running club");
        Chats.tap(info.recyclerView, "Add participants", false);
        Intent request = shadowOf(info).getNextStartedActivity();
        SelectUsersActivity picker = Robolectric.buildActivity(SelectUsersActivity.class, request).setup().get();
        TestSupport.await(() -> Chats.find(picker.getWindow().getDecorView(), "Lars Holm") != null);
        // The picker must list Lars and not Anna, who is already a member.
        assertEquals(null, Chats.find(picker.getWindow().getDecorView(), "Anna Berg"));

        Chats.tap(picker.getWindow().getDecorView(), "Lars Holm", false);
        picker.findViewById(R.id.forwardActionTextView).performClick();
        shadowOf(info).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Returning the picker result must add Lars on the service, making three members.
        TestSupport.await(() -> identities(group).size() == 3);
        TestSupport.await(() -> Chats.find(info.recyclerView, "Lars Holm") != null);
    }

    @Test
    public void leavingTheGroupClosesTheScreen() throws Exception {
        GroupChatActivity info = openGroup("Choir");
        // The stored own_id is turned into a string because member identities are compared as
        // strings.
        String own = String.valueOf(Chats.app().settingsRepository.getLong("own_id"));

        Chats.tap(info.recyclerView, "Leave and delete", false);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(info::isFinishing);
        // Leaving must close the screen and remove Demo's identity from the service channel.
        assertTrue(!identities(group).contains(own));
    }
}
