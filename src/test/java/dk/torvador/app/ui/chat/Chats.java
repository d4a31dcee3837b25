package dk.torvador.app.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.main.MainActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppComponent;

/** What the chat tests share: the way in from the launcher, and other people writing from their phones. */
final class Chats {

    private Chats() {
    }

    static AppComponent app() {
        return (AppComponent) RuntimeEnvironment.getApplication();
    }

    /**
     * Logs in, opens the main screen (its push token delivered as on a device) and its drawer's
     * chat item; gives the chat list shown.
     */
    static ChatRoomsFragment openChats(String user, String password) {
        MainActivityImpl main = TestSupport.openDrawerItem(user, password, "Chat");
        return (ChatRoomsFragment) main.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout);
    }

    /** Taps the chat in the list and opens the room it starts. */
    static ChatRoomActivity openRoom(ChatRoomsFragment chats, String title) {
        TestSupport.await(() -> find(chats.getView(), title) != null);
        tap(chats.getView(), title, false);
        Intent room = shadowOf(chats.requireActivity()).getNextStartedActivity();
        ChatRoomActivity activity = Robolectric.buildActivity(ChatRoomActivity.class, room).setup().get();
        TestSupport.await(() -> true);
        return activity;
    }

    /** Another person's phone: a chat client signed in as that user. */
    static ChatClient phoneOf(String user, String password) {
        TestSupport.logIn(user, password);
        String[] token = new String[1];
        app().apiService.getChatToken().subscribe(reply -> token[0] = reply.data.token);
        TestSupport.await(() -> token[0] != null);
        Object[] client = new Object[1];
        ChatClient.create(app(), token[0], new ChatClient.Properties.Builder().createProperties(), into(client));
        TestSupport.await(() -> client[0] != null);
        return (ChatClient) client[0];
    }

    /** A chat the phone's user starts with others (type 0: one-to-one, 1: group), as the app makes it. */
    static Channel startChat(ChatClient phone, String name, int type, ChatClient... others) throws Exception {
        Object[] channel = new Object[1];
        phone.getChannels().channelBuilder().withFriendlyName(name).withType(Channel.ChannelType.PRIVATE)
                .withAttributes(new JSONObject().put("type", type)).build(into(channel));
        TestSupport.await(() -> channel[0] != null);
        for (ChatClient other : others) {
            ((Channel) channel[0]).getMembers().addByIdentity(other.getMyIdentity(), noop());
        }
        return (Channel) channel[0];
    }

    static Message write(Channel channel, String body) throws Exception {
        Object[] message = new Object[1];
        channel.getMessages().sendMessage(Message.options().withBody(body).withAttributes(new JSONObject()), into(message));
        TestSupport.await(() -> message[0] != null);
        return (Message) message[0];
    }

    /** The channel's messages as the chat service holds them, oldest first. */
    static List<Message> messages(Channel channel) {
        Object[] messages = new Object[1];
        channel.getMessages().getLastMessages(100, into(messages));
        TestSupport.await(() -> messages[0] != null);
        @SuppressWarnings("unchecked")
        List<Message> list = (List<Message>) messages[0];
        return list;
    }

    /** The bodies of the channel's messages, oldest first. */
    static List<String> bodies(Channel channel) {
        List<String> bodies = new ArrayList<>();
        for (Message message : messages(channel)) bodies.add(message.getMessageBody());
        return bodies;
    }

    /** The channel as the phone's user sees it. */
    static Channel channelOf(ChatClient phone, String sid) {
        Object[] channel = new Object[1];
        phone.getChannels().getChannel(sid, into(channel));
        TestSupport.await(() -> channel[0] != null);
        return (Channel) channel[0];
    }

    /** Each shown row of the list, top down, as its texts joined by spaces. */
    static List<String> rows(RecyclerView list) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) children.add(list.getChildAt(i));
        children.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        List<String> rows = new ArrayList<>();
        for (View child : children) {
            StringBuilder text = new StringBuilder();
            appendTexts(child, text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) text.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) appendTexts(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The texts of the list's rows, top down, read from one view of each row. */
    static List<String> texts(RecyclerView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textViewId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The shown view with this text under root, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps (or long-presses) the text as a person would: the nearest view that takes it gets it. */
    static void tap(View root, String text, boolean longPress) {
        TestSupport.await(() -> find(root, text) != null);
        View view = find(root, text);
        while (!(longPress ? view.isLongClickable() : view.isClickable())) view = (View) view.getParent();
        if (longPress) view.performLongClick();
        else view.performClick();
        TestSupport.await(() -> true);
    }

    /** Taps an entry of the dialog shown last. */
    static void choose(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, false);
    }

    static StatusListener noop() {
        return new StatusListener() {
            @Override
            public void onSuccess() {
            }
        };
    }

    static <T> CallbackListener<T> into(Object[] result) {
        return new CallbackListener<T>() {
            @Override
            public void onSuccess(T value) {
                result[0] = value;
            }
        };
    }
}
