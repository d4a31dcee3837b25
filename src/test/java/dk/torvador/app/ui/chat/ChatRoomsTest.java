/*
 * Robolectric tests of the chat list, run against a live chat service and its test backend. Other
 * users' clients from Chats.phoneOf create channels and send messages, then Chats.openChats logs
 * in as the viewer and the tests read the list's RecyclerView rows. Because Robolectric only
 * records started activities, each flow reads the next started intent, builds that activity by
 * hand and passes any result back with receiveResult. The tests cover list order, the empty
 * placeholder, the people picker, reuse of an existing one-to-one chat, deleting a chat and
 * leaving a group.
 */
package dk.torvador.app.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import unnamed.ChannelListViewModel;
import unnamed.ChatChannel;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomsTest {

    @Test
    public void listsOneToOneAndGroupChatsNewestFirst() throws Exception {
        ChatClient demo = Chats.phoneOf("demo", "demo1234");
        ChatClient anna = Chats.phoneOf("anna", "anna1234");
        ChatClient lars = Chats.phoneOf("lars", "lars1234");
        // Type 0 makes Anna's one-to-one chat with Demo and has no name. It gets its message
        // before the group below does, so the group is the newer of the two.
        Chats.write(Chats.startChat(anna, "", 0, demo), "Hi Demo");
        Chats.write(Chats.startChat(lars, "Lunch club", 1, demo, anna), "Pizza today?");

        RecyclerView list = Chats.openChats("demo", "demo1234").recyclerView;
        // The list fills asynchronously, so the test waits for at least two title rows before it
        // reads them.
        TestSupport.await(() -> Chats.texts(list, R.id.titleTextView).size() >= 2);

        List<String> titles = Chats.texts(list, R.id.titleTextView);
        // Only the first two rows are checked, so any further chats Demo has do not affect the
        // result. The one-to-one chat is expected under the other person's full name.
        assertEquals(Arrays.asList("Lunch club", "Anna Berg"), titles.subList(0, 2));
    }

    @Test
    public void chatsWithoutMessagesOrDateComeAfterTheDatedOnes() {
        ChatClient lars = Chats.phoneOf("lars", "lars1234");
        // Lars leaves every subscribed channel so the service gives the list nothing. The wait
        // below blocks until the client reports none are left.
        for (Channel channel : lars.getChannels().getSubscribedChannels()) channel.leave(Chats.noop());
        TestSupport.await(() -> lars.getChannels().getSubscribedChannels().isEmpty());
        ChatRoomsFragment chats = Chats.openChats("lars", "lars1234");
        TestSupport.await(() -> Chats.find(chats.getView(), "No chats yet") != null);

        // Rows go straight into the default Realm in a single transaction, so the list gets dated
        // and undated chats without the service.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new ChatChannel().sid("CH1").type(1).name("Old news").updatedDate(new Date(100_000)));
        // CH2 has no updatedDate, which tests where undated chats are placed.
        realm.copyToRealm(new ChatChannel().sid("CH2").type(1).name("Quiet"));
        realm.copyToRealm(new ChatChannel().sid("CH3").type(1).name("Fresh news").updatedDate(new Date(200_000)));
        realm.commitTransaction();
        realm.close();

        ((ChannelListViewModel) chats.viewModel).refreshList();
        // After refreshList the test waits for exactly the three Realm rows. The expected order is
        // 200_000 ms first, then 100_000 ms, then the undated chat.
        TestSupport.await(() -> Chats.texts(chats.recyclerView, R.id.titleTextView).size() == 3);
        assertEquals(Arrays.asList("Fresh news", "Old news", "Quiet"), Chats.texts(chats.recyclerView, R.id.titleTextView));
    }

    @Test
    public void withoutChatsThePlaceholderOpensThePicker() throws Exception {
        ChatClient lars = Chats.phoneOf("lars", "lars1234");
        for (Channel channel : lars.getChannels().getSubscribedChannels()) channel.leave(Chats.noop());
        TestSupport.await(() -> lars.getChannels().getSubscribedChannels().isEmpty());

        ChatRoomsFragment chats = Chats.openChats("lars", "lars1234");
        TestSupport.await(() -> Chats.find(chats.getView(), "No chats yet") != null);
        Chats.tap(chats.getView(), "Start a chat", false);

        // The placeholder's button must start SelectUsersActivity. The test checks the recorded
        // intent, because the activity is not actually launched.
        Intent picker = shadowOf(chats.requireActivity()).getNextStartedActivity();
        assertEquals(SelectUsersActivity.class.getName(), picker.getComponent().getClassName());
    }

    /** Taps the plus, finds each person by their surname, picks them and goes on; gives the room that opens. */
    private static ChatRoomActivity startChatWith(ChatRoomsFragment chats, String... names) {
        // The forward action on the hosting activity is the plus that starts the picker for a new
        // chat.
        chats.requireActivity().findViewById(R.id.forwardActionTextView).performClick();
        ShadowActivity main = shadowOf(chats.requireActivity());
        Intent request = main.getNextStartedActivity();
        SelectUsersActivity picker = Robolectric.buildActivity(SelectUsersActivity.class, request).setup().get();
        View screen = picker.getWindow().getDecorView();
        for (String name : names) {
            ((EditText) picker.findViewById(R.id.editText)).setText(name.substring(name.indexOf(' ') + 1));
            // The test waits until the search shows exactly this one name, so the tap below cannot
            // land on a stale or different row.
            TestSupport.await(() -> Chats.texts(picker.findViewById(R.id.recyclerView), R.id.nameTextView).equals(Arrays.asList(name)));
            Chats.tap(screen, name, false);
        }
        picker.findViewById(R.id.forwardActionTextView).performClick();
        // Pressing forward must finish the picker. Its result code and intent are then handed to
        // the main activity as if the picker had returned.
        assertTrue(picker.isFinishing());
        main.receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The one-element array lets the lambda store the intent it polls for. The room's start is
        // asynchronous, so the test waits for it.
        Intent[] room = new Intent[1];
        TestSupport.await(() -> (room[0] = main.getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ChatRoomActivity.class, room[0]).setup().get();
    }

    @Test
    public void pickingPeopleByNameOpensTheNewRoom() {
        ChatClient lars = Chats.phoneOf("lars", "lars1234");
        // Lars's count is taken before the chat starts, so the wait at 119 can show that exactly
        // one new channel reached him.
        int larsChats = lars.getChannels().getSubscribedChannels().size();

        ChatRoomActivity room = startChatWith(Chats.openChats("anna", "anna1234"), "Lars Holm", "Demo Jensen");
        TestSupport.await(() -> "New channel".contentEquals(room.nameTextView.getText()));
        TestSupport.await(() -> lars.getChannels().getSubscribedChannels().size() == larsChats + 1);
        // Three members means Anna as creator plus the two people picked.
        TestSupport.await(() -> "3 members".contentEquals(room.stateTextView.getText()));
    }

    @Test
    public void startingAChatWithSomeoneAlreadyChattedWithReopensIt() throws Exception {
        ChatClient lars = Chats.phoneOf("lars", "lars1234");
        // Lars already has a one-to-one chat with Anna, holding a message.
        Chats.write(Chats.startChat(lars, "", 0, Chats.phoneOf("anna", "anna1234")), "Hello Anna");
        int larsChats = lars.getChannels().getSubscribedChannels().size();

        ChatRoomActivity room = startChatWith(Chats.openChats("anna", "anna1234"), "Lars Holm");
        TestSupport.await(() -> "Lars Holm".contentEquals(room.nameTextView.getText()));
        // Picking Lars again must reopen that chat under his name. His subscription count must
        // stay the same, so no second channel is created.
        assertEquals(larsChats, lars.getChannels().getSubscribedChannels().size());
    }

    @Test
    public void aDeletedOneToOneChatComesBackWhenTheOtherWritesAgain() throws Exception {
        Channel chat = Chats.startChat(Chats.phoneOf("anna", "anna1234"), "", 0, Chats.phoneOf("demo", "demo1234"));
        Chats.write(chat, "Lunch?");
        ChatRoomsFragment chats = Chats.openChats("demo", "demo1234");

        // A long press on the row, found by its last-message preview, opens the menu that holds
        // "Delete chat".
        Chats.tap(chats.getView(), "Lunch?", true);
        Chats.choose("Delete chat");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> Chats.find(chats.getView(), "Lunch?") == null);

        // The same channel gets a new message from Anna, and the row must come back showing the
        // new preview.
        Chats.write(chat, "Dinner then?");
        TestSupport.await(() -> Chats.find(chats.getView(), "Dinner then?") != null);
    }

    @Test
    public void leavingAGroupFromTheListTakesItAway() throws Exception {
        ChatClient demo = Chats.phoneOf("demo", "demo1234");
        Channel group = Chats.startChat(Chats.phoneOf("anna", "anna1234"), "Book club", 1, demo);
        ChatRoomsFragment chats = Chats.openChats("demo", "demo1234");
        TestSupport.await(() -> Chats.find(chats.getView(), "Book club") != null);

        // A long press opens the row menu. "Leave group" is then confirmed in the dialog that
        // follows.
        Chats.tap(chats.getView(), "Book club", true);
        Chats.choose("Leave group");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.await(() -> Chats.find(chats.getView(), "Book club") == null);
        // Only Demo leaves, so Anna, the creator, is the one member left on the service.
        assertEquals(1, group.getMembers().getMembersList().size());
    }
}
