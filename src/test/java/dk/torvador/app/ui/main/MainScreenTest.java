/*
 * Exercises the main screen end to end under Robolectric against the test server. It covers the
 * drawer's items and badges for two kinds of account, the fragment each item puts in the
 * container, logout, the one-time intro tour, back navigation, recreation, push handling without a
 * descriptor and device registration. Most tests open the screen through
 * TestSupport.openMainScreen and read the drawer through two helpers that map row titles to row
 * views. A third helper insists the latest dialog is showing. setUp gives each test its own
 * Android id, which the registration and logout checks look the device up by.
 */
package dk.torvador.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.push.PushService;
import dk.torvador.app.ui.activity.ActivityFragment;
import dk.torvador.app.ui.chat.ChatRoomsFragment;
import dk.torvador.app.ui.intro.IntroActivityImpl;
import dk.torvador.app.ui.login.LoginActivityImpl;
import dk.torvador.app.ui.messages.MessagesFragment;
import dk.torvador.app.ui.mission.MissionsHostFragmentImpl;
import dk.torvador.app.ui.notification.NotificationsFragment;
import dk.torvador.app.ui.scoreboard.ScoreboardHostFragment;
import dk.torvador.app.ui.settings.SettingsFragment;
import dk.torvador.app.ui.user.SearchUsersFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppComponent;
import unnamed.DeepLinkHelper;
import unnamed.User3;
import unnamed.UserDao;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The running application as AppComponent, giving the tests its settings repository,
     * preferences and API client.
     */
    private AppComponent app;

    /** Each test is another device, so the server tells their registrations apart. */
    @Before
    public void setUp() {
        app = (AppComponent) RuntimeEnvironment.getApplication();
        // The nanosecond clock gives a new suffix on each call, and the logout and registration
        // tests later read this id back to find the device record on the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /**
     * Reads the drawer rows in layout order, taking the text of each row's tabTitleTextView; that
     * order is what the list assertions compare.
     */
    private static List<String> drawerTitles(MainActivityImpl activity) {
        ViewGroup items = activity.findViewById(R.id.drawerItemsLinearLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.tabTitleTextView)).getText().toString());
        }
        return titles;
    }

    private static View drawerRow(MainActivityImpl activity, String title) {
        ViewGroup items = activity.findViewById(R.id.drawerItemsLinearLayout);
        // For an unknown title indexOf gives -1, getChildAt then returns null, and the caller's
        // performClick fails with a NullPointerException.
        return items.getChildAt(drawerTitles(activity).indexOf(title));
    }

    private static AlertDialog shownDialog() {
        // The latest dialog must be an AppCompat AlertDialog; a dismissed one fails the isShowing
        // check, and no dialog at all ends in a NullPointerException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void drawerShowsTheItemsAndTheOwnUser() {
        MainActivityImpl activity = TestSupport.openMainScreen("demo", "demo1234");

        // The order matters beyond this test: eachDrawerItemOpensItsScreen clicks rows by position
        // and expects its screens in this same sequence, with Log out last.
        assertEquals(Arrays.asList("Home", "Chat", "Scoreboard", "Messages", "Notifications", "People", "Settings",
                "My missions", "Log out"), drawerTitles(activity));
        assertEquals("Demo Jensen", ((TextView) activity.findViewById(R.id.nameTextView)).getText().toString());
        Realm realm = Realm.getDefaultInstance();
        User3 owner = new UserDao(realm).findById(app.settingsRepository.getLong("own_id"));
        ProgressBar xpBar = activity.findViewById(R.id.shareProgressBar);
        // The bar is filled from the own user's points against the next level's limit; the strict
        // bounds require the seeded account to sit part-way through a level.
        assertEquals(owner.getPoints(), xpBar.getProgress());
        assertEquals(owner.getNextLevelXpLimit(), xpBar.getMax());
        assertTrue(xpBar.getProgress() > 0 && xpBar.getProgress() < xpBar.getMax());
        realm.close();
    }

    @Test
    public void drawerLeavesOutMessagesAndPeopleForAnEmployee() {
        MainActivityImpl activity = TestSupport.openMainScreen("lars", "lars1234");

        // The employee account loses exactly Messages and People; the remaining items keep their
        // relative order.
        assertEquals(Arrays.asList("Home", "Chat", "Scoreboard", "Notifications", "Settings", "My missions", "Log out"),
                drawerTitles(activity));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivityImpl activity = TestSupport.openMainScreen("demo", "demo1234");
        List<Class<?>> screens = Arrays.asList(ActivityFragment.class, ChatRoomsFragment.class, ScoreboardHostFragment.class,
                MessagesFragment.class, NotificationsFragment.class, SearchUsersFragment.class, SettingsFragment.class,
                MissionsHostFragmentImpl.class);

        // Only the first eight rows are clicked; the ninth, Log out, opens a dialog instead of a
        // fragment.
        for (int i = 0; i < screens.size(); i++) {
            ((ViewGroup) activity.findViewById(R.id.drawerItemsLinearLayout)).getChildAt(i).performClick();
            // The fragment change the click starts may be posted to the main looper, so it is
            // idled before the container is read.
            ShadowLooper.idleMainLooper();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout);
            assertEquals(screens.get(i), shown.getClass());
        }
    }

    @Test
    public void badgesShowUnseenNotificationsAndUnreadChats() {
        // The recipient's server id, passed as the chat identity the message is added to.
        long annaId = 3;
        // The message is sent as the first account before the recipient logs in, so it waits
        // unread when the recipient's main screen opens.
        sendChatMessage("demo", "demo1234", annaId);
        Long[] unseen = new Long[1];
        MainActivityImpl activity = TestSupport.openMainScreen("anna", "anna1234");
        // The unseen count is fetched straight from the API as the expected value for the
        // notifications badge; the one-element array lets the lambda hand the number out.
        app.apiService.getUnseenCount().subscribe(reply -> unseen[0] = ((Number) reply.data).longValue());
        TestSupport.await(() -> unseen[0] != null);

        TextView notificationsBadge = drawerRow(activity, "Notifications").findViewById(R.id.tabBadgeTextView);
        TextView chatBadge = drawerRow(activity, "Chat").findViewById(R.id.tabBadgeTextView);
        // The chat badge is filled asynchronously, so the test waits for it to become visible
        // before reading it; its count is only required to be at least one.
        TestSupport.await(() -> chatBadge.getVisibility() == View.VISIBLE);
        assertTrue(unseen[0] > 0);
        assertEquals(String.valueOf(unseen[0]), notificationsBadge.getText().toString());
        assertTrue(Long.parseLong(chatBadge.getText().toString()) >= 1);
        assertTrue(activity.findViewById(R.id.dotImageView).isShown());
    }

    /** The user writes one chat message to the other user, through the chat service. */
    private void sendChatMessage(String user, String password, long toUserId) {
        // Logging in first gives the API client the sender's session for the chat token request.
        TestSupport.logIn(user, password);
        String[] token = new String[1];
        app.apiService.getChatToken().subscribe(reply -> token[0] = reply.data.token);
        TestSupport.await(() -> token[0] != null);
        // Each result lands in a one-element array, which is how an anonymous callback can hand a
        // value back here; each await polls its own slot.
        Object[] client = new Object[1];
        Object[] channel = new Object[1];
        Object[] message = new Object[1];
        // Client, channel and message are made strictly in turn, since each step needs the object
        // the one before delivered.
        ChatClient.create(app, token[0], new ChatClient.Properties.Builder().createProperties(), into(client));
        TestSupport.await(() -> client[0] != null);
        ((ChatClient) client[0]).getChannels().channelBuilder().withType(Channel.ChannelType.PRIVATE).build(into(channel));
        TestSupport.await(() -> channel[0] != null);
        ((Channel) channel[0]).getMembers().addByIdentity(String.valueOf(toUserId), new StatusListener() {
            @Override
            public void onSuccess() {
            }
        });
        ((Channel) channel[0]).getMessages().sendMessage(Message.options().withBody("Hello"), into(message));
        TestSupport.await(() -> message[0] != null);
    }

    /**
     * Wraps a one-element array as a chat callback that stores the success value; only success is
     * handled here, so on failure the slot stays null and the await around it does not end through
     * it.
     */
    private static <T> CallbackListener<T> into(Object[] result) {
        return new CallbackListener<T>() {
            @Override
            public void onSuccess(T value) {
                result[0] = value;
            }
        };
    }

    @Test
    public void logOutAsksFirstThenSignsTheDeviceOutAndOpensTheLogin() {
        MainActivityImpl activity = TestSupport.openMainScreen("demo", "demo1234");

        drawerRow(activity, "Log out").performClick();
        // Cancelling first must leave the activity open and the auth token stored.
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertNotNull(app.settingsRepository.getString("auth_token"));

        drawerRow(activity, "Log out").performClick();
        assertEquals(activity.getString(R.string.logout_dialog_title), ((TextView) shownDialog().findViewById(R.id.alertTitle)).getText().toString());
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Advances the main looper's clock by half a second so delayed tasks that fall due within
        // it run too.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TestSupport.await(activity::isFinishing);
        assertEquals(LoginActivityImpl.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After confirming, the token is cleared and the login screen is the next started
        // activity.
        assertNull(app.settingsRepository.getString("auth_token"));
        // The server ended the session the device signed out of.
        JsonObject device = TestSupport.SERVER.registeredDevice(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        assertTrue(device.get("user_id").isJsonNull());
    }

    @Test
    public void theTourShowsOnTheFirstStartOnly() {
        MainActivityImpl first = TestSupport.openMainScreen("demo", "demo1234");
        // On the first open the intro tour is the next screen started.
        assertEquals(IntroActivityImpl.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second main screen built from the same intent starts nothing, so whatever marks the
        // tour seen persisted between the two.
        MainActivityImpl later = Robolectric.buildActivity(MainActivityImpl.class, first.getIntent()).setup().get();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void backReturnsToTheItemBeforeElseAsksToLeaveTheApp() {
        MainActivityImpl activity = TestSupport.openMainScreen("demo", "demo1234");
        drawerRow(activity, "Scoreboard").performClick();
        ShadowLooper.idleMainLooper();

        // From Scoreboard the first back returns to Home without any prompt.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout).getClass());
        // Either no dialog was ever shown or the latest one is already dismissed; both count as no
        // prompt.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // On Home a back press asks before leaving, and confirming finishes the activity.
        activity.onBackPressed();
        assertEquals("Do you want to leave Torvador?", ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString());
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** Settings names its title by resource; the toolbar's count still follows the own points afterwards. */
    @Test
    public void toolbarCountFollowsTheOwnPointsAfterTheSettingsScreen() {
        MainActivityImpl activity = TestSupport.openMainScreen("demo", "demo1234");
        ProgressBar xpBar = activity.findViewById(R.id.shareProgressBar);
        TextView count = activity.findViewById(R.id.forwardActionTextView);
        // The progress before the share is the baseline; the share must add ten points, e.g. 240
        // becomes 250 on both the bar and the count text.
        int before = xpBar.getProgress();
        drawerRow(activity, "Settings").performClick();
        ShadowLooper.idleMainLooper();

        TestSupport.share("Ten points more");
        // Back returns to Home; back once more reloads the own user.
        activity.findViewById(R.id.backwardActionTextView).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.backwardActionTextView).performClick();
        // The own user is reloaded asynchronously, so the bar is polled until it reaches before +
        // 10.
        TestSupport.await(() -> xpBar.getProgress() == before + 10);
        assertEquals(String.valueOf(before + 10), count.getText().toString());
        // The count text is a Spanned, so it carries styling; only its string form is compared
        // above.
        assertTrue(count.getText() instanceof Spanned);
    }

    /** Offers a new-message push to the open screen as the push service does; whether the screen took it itself. */
    private boolean offerMessageNew() {
        // An ordered broadcast limited to the app's own package, carrying a payload of type
        // MESSAGE_NEW.
        Intent push = new Intent(PushService.ACTION_NOTIFICATION).setPackage(app.getPackageName())
                .putExtra(DeepLinkHelper.EXTRA_PAYLOAD, "{\"type\": \"MESSAGE_NEW\"}");
        app.sendOrderedBroadcast(push, null);
        // Idling lets the broadcast reach the registered receivers before the handled extra is
        // read from the same intent.
        ShadowLooper.idleMainLooper();
        return push.getBooleanExtra(DeepLinkHelper.EXTRA_HANDLED, false);
    }

    /** Turned (recreated), the main screen keeps the screen it showed; picking that screen again leaves it as it is. */
    @Test
    public void recreatedItKeepsItsScreen() {
        TestSupport.receivePushToken();
        ActivityController<MainActivityImpl> main = Robolectric.buildActivity(MainActivityImpl.class,
                TestSupport.logIn("demo", "demo1234")).setup();
        drawerRow(main.get(), "Scoreboard").performClick();
        ShadowLooper.idleMainLooper();

        // recreate runs the whole destroy and create cycle, so the container must come back from
        // saved state rather than starting again on Home.
        main.recreate();
        ShadowLooper.idleMainLooper();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout);
        assertEquals(ScoreboardHostFragment.class, shown.getClass());
        drawerRow(main.get(), "Scoreboard").performClick();
        ShadowLooper.idleMainLooper();
        // assertSame: picking the shown item again must keep the very same fragment instance, not
        // a new one.
        assertSame(shown, main.get().getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout));
    }

    /** A host screen opened without a descriptor shows no screen; it leaves a new-message push to the system. */
    @Test
    public void hostWithoutADescriptorLeavesANewMessagePushToTheSystem() {
        // Built with a bare intent that carries no descriptor extra.
        HostActivity host = Robolectric.buildActivity(HostActivity.class, new Intent(app, HostActivity.class)).setup().get();

        // false means nothing marked the push as handled; the host must also stay open.
        assertFalse(offerMessageNew());
        assertFalse(host.isFinishing());
    }

    @Test
    public void openingTheMainScreenRegistersTheDevice() {
        TestSupport.openMainScreen("lars", "lars1234");
        String udid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Registration runs in the background after the screen opens, so the server's record is
        // polled for; it must carry the last push token, the android os value and a session.
        TestSupport.await(() -> TestSupport.SERVER.registeredDevice(udid) != null);
        JsonObject device = TestSupport.SERVER.registeredDevice(udid);
        assertEquals(app.preferences.getString("last_firebase_token"), device.get("token").getAsString());
        assertEquals("android", device.get("os").getAsString());
        assertNotNull(app.getAuthToken());
    }
}
