/*
 * Robolectric tests of ChatRoomActivity over Twilio Chat channels. larsChat has lars's client
 * start a chat with demo, and writes demo's lines through demo's own handle on that channel, so
 * they are authored by demo. openLarsRoom opens demo's chat list and then the room titled "Lars
 * Holm". The tests then drive the room's views (recyclerView, editText, the send and attach
 * buttons, stateTextView). They poll the Chats helpers for the rendered rows and for the message
 * bodies stored on the channel. Because the returned Channel belongs to lars's client, writing to
 * it posts as lars.
 */
package dk.torvador.app.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;

import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.chat.adapters.messages.ImageMessageItem;
import dk.torvador.app.ui.imaging.ImageViewActivity;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A 1000dp-tall screen, so all the messages in these tests fit on screen together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChatRoomActivityTest {

    /** Lars starts a chat with Demo; Demo's messages come from his other device. */
    private static Channel larsChat(ChatClient demo, String... fromDemo) throws Exception {
        // The channel is taken from lars's client, so messages written to it later come from lars.
        Channel chat = Chats.startChat(Chats.phoneOf("lars", "lars1234"), "", 0, demo);
        // The same channel is looked up by its sid in demo's client, so these lines are authored
        // by demo.
        for (String body : fromDemo) Chats.write(Chats.channelOf(demo, chat.getSid()), body);
        return chat;
    }

    private static ChatRoomActivity openLarsRoom() {
        return Chats.openRoom(Chats.openChats("demo", "demo1234"), "Lars Holm");
    }

    @Test
    public void showsTheMessagesWithDateAndUnreadMarkerAndSendsAText() throws Exception {
        // One line from demo, then two from lars that demo has not read yet.
        Channel chat = larsChat(Chats.phoneOf("demo", "demo1234"), "Hi Lars");
        Chats.write(chat, "Are you there?");
        Chats.write(chat, "Call me");

        ChatRoomActivity room = openLarsRoom();
        // Five rows are expected: the date header, demo's message, the unread marker and lars's
        // two messages.
        TestSupport.await(() -> Chats.rows(room.recyclerView).size() == 5);
        List<String> rows = Chats.rows(room.recyclerView);
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()), rows.get(0));
        // Demo's own message ends with the "Read" receipt.
        assertTrue(rows.get(1), rows.get(1).startsWith("Hi Lars") && rows.get(1).endsWith("Read"));
        // The marker sits just before the first message demo has not read.
        assertEquals("New messages", rows.get(2));
        assertTrue(rows.get(3).startsWith("Are you there?") && rows.get(4).startsWith("Call me"));

        // The send button stays hidden while the text field is empty.
        assertEquals(View.GONE, room.sendImageView.getVisibility());
        room.editText.setText("On my way");
        room.sendImageView.performClick();
        TestSupport.await(() -> Chats.bodies(chat).contains("On my way"));
        // The sent text becomes the sixth row, after the five above, and the field is cleared.
        TestSupport.await(() -> Chats.rows(room.recyclerView).get(5).startsWith("On my way"));
        assertEquals("", room.editText.getText().toString());
    }

    @Test
    public void aPhotoIsSentAndOpensOnATapWhileALongPressShowsTheActions() throws Exception {
        Channel chat = larsChat(Chats.phoneOf("demo", "demo1234"));
        ChatRoomActivity room = openLarsRoom();

        room.attachImageView.performClick();
        // The attach button offers a choice; "Take photo" starts the camera screen.
        Chats.choose("Take photo");
        Intent camera = shadowOf(room).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // TestSupport hands the camera screen's result back to the room as a photo file.
        TestSupport.returnPhoto(room, camera, "photo.png");

        TestSupport.await(() -> Chats.messages(chat).size() == 1);
        // The sent image message carries its original URL in its attributes, under "content".
        String url = Chats.messages(chat).get(0).getAttributes().getJSONObject("content").getString("original_url");
        // The photo is the only message, so it is at adapter position 0.
        TestSupport.await(() -> room.recyclerView.findViewHolderForAdapterPosition(0) instanceof ImageMessageItem.ViewHolder);
        View image = ((ImageMessageItem.ViewHolder) room.recyclerView.findViewHolderForAdapterPosition(0)).imageView;

        image.performClick();
        Intent opened = shadowOf(room).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getExtras().toString().contains(url));
        // A tap opens the image screen, with the URL in its extras, and leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the started activities makes the null check after the long press apply to the
        // long press alone.
        shadowOf(room).clearNextStartedActivities();

        image.performLongClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(room).getNextStartedActivity());
        // Choosing an entry closes the actions dialog the long press opened.
        Chats.choose("Copy");
    }

    @Test
    public void ownMessagesCanBeCopiedSharedAndDeletedOthersOnlyCopiedAndShared() throws Exception {
        Channel chat = larsChat(Chats.phoneOf("demo", "demo1234"), "Meet at 10");
        Chats.write(chat, "Fine");
        ChatRoomActivity room = openLarsRoom();
        TestSupport.await(() -> Chats.find(room.recyclerView, "Fine") != null);

        Chats.tap(room.recyclerView, "Fine", true);
        // "Fine" was written by lars, so demo's actions for it have no Delete entry.
        assertNull(Chats.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        Chats.choose("Copy");
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Fine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the text on the clipboard and confirms with a toast.
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        Chats.tap(room.recyclerView, "Meet at 10", true);
        Chats.choose("Share");
        Intent chooser = shadowOf(room).getNextStartedActivity();
        // Share starts a chooser that wraps the send intent, whose text is the message.
        assertEquals("Meet at 10", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        Chats.tap(room.recyclerView, "Meet at 10", true);
        Chats.choose("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, only lars's message remains on the channel.
        TestSupport.await(() -> Chats.bodies(chat).equals(Arrays.asList("Fine")));
        TestSupport.await(() -> Chats.find(room.recyclerView, "Meet at 10") == null);
    }

    @Test
    public void whoIsTypingShowsUntilTheyStop() throws Exception {
        Channel chat = larsChat(Chats.phoneOf("demo", "demo1234"));
        ChatRoomActivity room = openLarsRoom();
        TestSupport.await(() -> "Connected".contentEquals(room.stateTextView.getText()));

        // Lars signals that he is typing on his handle of the channel.
        chat.typing();
        TestSupport.await(() -> "Lars Holm is typing…".contentEquals(room.stateTextView.getText()));
        // Moves the main looper six seconds ahead, so the typing notice is allowed to time out.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        TestSupport.await(() -> "Connected".contentEquals(room.stateTextView.getText()));
    }

    @Test
    public void aMessageWrittenOfflineWaitsAndIsSentOnTheNextSync() throws Exception {
        Channel chat = larsChat(Chats.phoneOf("demo", "demo1234"));
        ChatRoomActivity room = openLarsRoom();
        TestSupport.await(() -> "Connected".contentEquals(room.stateTextView.getText()));

        // Shutting down demo's app client takes the room offline.
        Chats.app().chatClient.client.shutdown();
        TestSupport.await(() -> "Offline".contentEquals(room.stateTextView.getText()));
        room.editText.setText("Sent later");
        room.sendImageView.performClick();
        TestSupport.await(() -> Chats.find(room.recyclerView, "Not sent") != null);
        // A message sent offline is shown as "Not sent" and does not reach the channel.
        assertFalse(Chats.bodies(chat).contains("Sent later"));

        // Reconnecting sends the waiting message, and its "Not sent" label goes away.
        Chats.app().chatClient.connect();
        TestSupport.await(() -> Chats.bodies(chat).contains("Sent later"));
        TestSupport.await(() -> Chats.find(room.recyclerView, "Not sent") == null);
    }
}
