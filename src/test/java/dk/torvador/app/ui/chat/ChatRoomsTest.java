package dk.torvador.app.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomsTest {

    @Test
    public void listsOneToOneAndGroupChatsNewestFirst() throws Exception {
        ChatClient demo = Chats.phoneOf("demo", "demo1234");
        ChatClient anna = Chats.phoneOf("anna", "anna1234");
        ChatClient lars = Chats.phoneOf("lars", "lars1234");
        Chats.write(Chats.startChat(anna, "", 0, demo), "Hi Demo");
        Chats.write(Chats.startChat(lars, "Lunch club", 1, demo, anna), "Pizza today?");

        RecyclerView list = Chats.openChats("demo", "demo1234").recyclerView;
        TestSupport.await(() -> Chats.texts(list, R.id.titleTextView).size() >= 2);

        List<String> titles = Chats.texts(list, R.id.titleTextView);
        assertEquals(Arrays.asList("Lunch club", "Anna Berg"), titles.subList(0, 2));
    }

    @Test
    public void withoutChatsThePlaceholderOpensThePicker() throws Exception {
        ChatClient lars = Chats.phoneOf("lars", "lars1234");
        for (Channel channel : lars.getChannels().getSubscribedChannels()) channel.leave(Chats.noop());
        TestSupport.await(() -> lars.getChannels().getSubscribedChannels().isEmpty());

        ChatRoomsFragment chats = Chats.openChats("lars", "lars1234");
        TestSupport.await(() -> Chats.find(chats.getView(), "No chats yet") != null);
        Chats.tap(chats.getView(), "Start a chat", false);

        Intent picker = shadowOf(chats.requireActivity()).getNextStartedActivity();
        assertEquals(SelectUsersActivity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void pickingAUserByNameOpensTheNewRoom() {
        ChatRoomsFragment chats = Chats.openChats("anna", "anna1234");
        chats.requireActivity().findViewById(R.id.forwardActionTextView).performClick();
        ShadowActivity main = shadowOf(chats.requireActivity());
        Intent request = main.getNextStartedActivity();
        SelectUsersActivity picker = Robolectric.buildActivity(SelectUsersActivity.class, request).setup().get();

        ((EditText) picker.findViewById(R.id.editText)).setText("Holm");
        TestSupport.await(() -> Chats.find(picker.getWindow().getDecorView(), "Lars Holm") != null
                && Chats.find(picker.getWindow().getDecorView(), "Demo Jensen") == null);
        Chats.tap(picker.getWindow().getDecorView(), "Lars Holm", false);
        picker.findViewById(R.id.forwardActionTextView).performClick();
        assertTrue(picker.isFinishing());
        main.receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent[] room = new Intent[1];
        TestSupport.await(() -> (room[0] = main.getNextStartedActivity()) != null);
        ChatRoomActivity activity = Robolectric.buildActivity(ChatRoomActivity.class, room[0]).setup().get();
        TestSupport.await(() -> "Lars Holm".contentEquals(((TextView) activity.findViewById(R.id.nameTextView)).getText()));
    }

    @Test
    public void leavingAGroupFromTheListTakesItAway() throws Exception {
        ChatClient demo = Chats.phoneOf("demo", "demo1234");
        Channel group = Chats.startChat(Chats.phoneOf("anna", "anna1234"), "Book club", 1, demo);
        ChatRoomsFragment chats = Chats.openChats("demo", "demo1234");
        TestSupport.await(() -> Chats.find(chats.getView(), "Book club") != null);

        Chats.tap(chats.getView(), "Book club", true);
        Chats.choose("Leave group");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.await(() -> Chats.find(chats.getView(), "Book club") == null);
        assertEquals(1, group.getMembers().getMembersList().size());
    }
}
