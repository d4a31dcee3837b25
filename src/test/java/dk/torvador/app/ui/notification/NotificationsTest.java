/*
 * Robolectric tests for the notifications screen, each run against a private ApiServer whose
 * address replaces the shared one in the api_base_url property for the length of one test.
 * openNotifications logs in through the real login screen, registers the push token, opens the
 * main screen and picks the Notifications drawer row, leaving activity and fragment set for the
 * helpers that run after it. The tests change server data through api (plain HTTP as another user)
 * or by reflection into the server's store. They then wait on the list or the view model and check
 * row texts, started intents, dialogs and system notifications.
 */
package dk.torvador.app.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.push.PushService;
import dk.torvador.app.ui.dialogs.ShareDialog;
import dk.torvador.app.ui.login.LoginActivityImpl;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.app.ui.mission.MissionDetailsActivityImpl;
import dk.torvador.app.ui.post.PostDetailsActivityImpl;
import dk.torvador.app.ui.profile.ProfileActivityImpl;
import dk.torvador.server.ApiServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.NotificationsViewModel;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Created once per test instance; started on a free port in startOwnServer and stopped in
     * stopOwnServer.
     */
    private final ApiServer server = new ApiServer();
    private String sharedUrl;
    private String url;
    private MainActivityImpl activity;
    private NotificationsFragment fragment;

    /** A server of its own, so the notifications made here reach no other test. */
    @Before
    public void startOwnServer() throws Exception {
        // Touching SERVER first lets TestSupport set the shared server's address, which comes back after.
        sharedUrl = TestSupport.SERVER != null ? System.getProperty("api_base_url") : null;
        url = "http://127.0.0.1:" + server.start(0) + "/";
        System.setProperty("api_base_url", url);
    }

    @After
    public void stopOwnServer() {
        // Restores the shared server's address so tests that run after this class keep talking to
        // it.
        System.setProperty("api_base_url", sharedUrl);
        server.stop();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void drawerOpensTheListNewestFirstAndPullToRefreshReloads() throws Exception {
        // A notification of a type this app does not know is left out; the rest of the page shows.
        java.lang.reflect.Field store = ApiServer.class.getDeclaredField("store");
        // The store field and its notify method are private, so both need setAccessible before
        // they can be used.
        store.setAccessible(true);
        java.lang.reflect.Method notify = store.getType().getDeclaredMethod("notify",
                long.class, String.class, String.class, String.class, long.class, List.class, long.class);
        notify.setAccessible(true);
        // Adds a notification of type badge for Anna's user id, found through a login; the list
        // must leave it out, so seven rows show rather than eight.
        notify.invoke(store.get(server), login("anna", "anna1234").getAsJsonObject("user").get("id").getAsLong(),
                "badge", "Demo Jensen", "You earned a badge", 0L, new ArrayList<Long>(), 1L);
        RecyclerView list = openNotifications("anna", "anna1234");
        awaitLastPage();

        // Newest first: the mission notifications and likes that Anna's account already has, with
        // no row for the badge.
        assertEquals(Arrays.asList(
                "Demo Jensen commented on your post\nDemo Jensen: Thanks, reported to facilities.",
                "Demo Jensen likes your post",
                "New mission: Spot a safety hazard",
                "Your post won the mission Best improvement idea",
                "Lars Holm likes your post",
                "Demo Jensen likes your post",
                "New mission: Best improvement idea"), rowTexts(list));

        String lars = token("lars", "lars1234");
        // Lars comments on Anna's post, which the server turns into a new notification for her.
        api("POST", "posts/" + annasPost(lars) + "/comments", lars, "{\"text\":\"Fixed it\"}");
        // The device's clock reads the real time, as the server's does.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A pull-to-refresh reloads from the first page, so the new comment appears at the top.
        fragment.onRefresh();
        TestSupport.await(() -> rowTexts(list).get(0).startsWith("Lars Holm commented"));
        // The seven earlier rows plus the new comment.
        assertEquals(8, rowTexts(list).size());
        // The server dates it in seconds; made just now, its row says so.
        assertTrue(TestSupport.texts(TestSupport.rowWith(list, rowTexts(list).get(0))).contains("0 minutes ago"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String lars = token("lars", "lars1234");
        long post = annasPost(lars);
        // Fifteen comments on Anna's post, added to the seven notifications she already has, give
        // 22 in all, more than one page of 20.
        for (int i = 1; i <= 15; i++) api("POST", "posts/" + post + "/comments", lars, "{\"text\":\"Note " + i + "\"}");
        RecyclerView list = openNotifications("anna", "anna1234");
        // The refresh brings the first page and asks for the next one at once: 20 of 22, a header and a footer row.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 22);

        list.scrollBy(0, 100_000);
        // After the second page arrives, 22 rows plus the header and footer make 24.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 24);
        list.scrollBy(0, 100_000);
        // A further scroll asks again and gets the empty page that marks the end, after which the
        // count stays at 24.
        awaitLastPage();

        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals("New mission: Best improvement idea", rowTexts(list).get(rowTexts(list).size() - 1));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void tappingRowsOpensThePostTheMissionAndThePerson() throws Exception {
        RecyclerView list = openNotifications("anna", "anna1234");
        awaitLastPage();

        // Child 0 is not a notification row, so child 1 is the newest row: Demo's comment on
        // Anna's loose-cable post.
        list.getChildAt(1).findViewById(R.id.coverImageView).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivityImpl.class.getName(), post.getComponent().getClassName());
        // The extra in the intent is a post id, checked by fetching that post from the server.
        assertTrue(api("GET", "posts/" + idIn(post), token("anna", "anna1234"), null)
                .get("text").getAsString().startsWith("Loose cable"));

        // Child 3 is the third row, "New mission: Spot a safety hazard"; its cover opens that
        // mission.
        list.getChildAt(3).findViewById(R.id.coverImageView).performClick();
        Intent mission = shadowOf(activity).getNextStartedActivity();
        assertEquals(MissionDetailsActivityImpl.class.getName(), mission.getComponent().getClassName());
        assertEquals("Spot a safety hazard", api("GET", "missions/" + idIn(mission), token("anna", "anna1234"), null)
                .get("name").getAsString());

        // Child 2 is "Demo Jensen likes your post"; its avatar opens the liker's profile, so the
        // id must match demo's user id.
        list.getChildAt(2).findViewById(R.id.avatarImageView).performClick();
        Intent person = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivityImpl.class.getName(), person.getComponent().getClassName());
        assertEquals(login("demo", "demo1234").getAsJsonObject("user").get("id").getAsLong(), idIn(person));
    }

    @Test
    public void emptyListShowsThePlaceholderAndNoOtherRows() throws Exception {
        JsonObject newbie = login("newbie", "welcome1");
        // Sets the new account's password through the API; the app then logs in with the new
        // password.
        api("PUT", "users/" + newbie.getAsJsonObject("user").get("id").getAsLong() + "/password",
                newbie.get("token").getAsString(), "{\"password\":\"mine123\",\"password_confirmation\":\"mine123\"}");
        RecyclerView list = openNotifications("newbie", "mine123");
        awaitLastPage();

        // An empty result leaves the adapter with no rows at all, not even a header or footer, and
        // the placeholder layout shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(fragment.requireView().findViewById(R.id.placeholderConstraintLayout).isShown());
    }

    @Test
    public void pushMessageShowsTheDialogOfItsType() {
        // With the main screen open, push messages of these types show as a dialog in the
        // activity.
        openNotifications("anna", "anna1234");

        // A level message with a level image shows the title and image but hides the description.
        push("LEVEL_NEW", "{\"level\":{\"image\":\"http://127.0.0.1/level.png\"}}");
        View level = shownDialog();
        assertEquals("Congratulations!", ((TextView) level.findViewById(R.id.shareTitleTextView)).getText().toString());
        assertEquals(View.VISIBLE, level.findViewById(R.id.shareImageView).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.shareDescriptionTextView).getVisibility());

        push("ACHIEVEMENT", "{\"image\":\"http://127.0.0.1/achievement.png\"}");
        View achievement = shownDialog();
        assertEquals("You have earned a new achievement.",
                ((TextView) achievement.findViewById(R.id.shareDescriptionTextView)).getText().toString());
        // Both messages were shown in the open screen, so no system notification was posted.
        assertTrue(notificationManager().getAllNotifications().isEmpty());
    }

    @Test
    public void messageWithNoScreenOpenBecomesASystemNotification() {
        // No activity is open in this test, so the message ends up in the notification manager.
        push("MESSAGE_NEW", null);

        assertEquals(1, notificationManager().getAllNotifications().size());
        assertEquals("New message", shadowOf(notificationManager().getAllNotifications().get(0)).getContentTitle());
    }

    /** Firebase hands the app a push message. */
    private static void push(String type, String data) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("type", type).putExtra("data", data).putExtra("title", "New message").putExtra("body", "Hello");
        // The second startCommand argument is the start id; openNotifications uses 1 for the token
        // start, and this call uses 2.
        Robolectric.buildService(PushService.class, message).create().startCommand(0, 2);
        // A condition that holds at once still gives work posted by the service a chance to run
        // before the test checks the result.
        TestSupport.await(() -> true);
    }

    private View shownDialog() {
        ShareDialog dialog = null;
        // Keeps the last ShareDialog among the activity's fragments, so after several pushes the
        // newest dialog is the one returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareDialog) dialog = (ShareDialog) f;
        }
        View view = dialog.requireView();
        // Dismissing it after taking its view makes sure a later push opens a fresh dialog.
        dialog.dismiss();
        return view;
    }

    private static ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private RecyclerView openNotifications(String user, String password) {
        TestSupport.startServer();
        // setup() runs the login activity through create, start and resume so its views can be
        // filled in.
        ActivityController<LoginActivityImpl> login = Robolectric.buildActivity(LoginActivityImpl.class).setup();
        ((EditText) login.get().findViewById(R.id.usernameEditText)).setText(user);
        ((EditText) login.get().findViewById(R.id.passwordEditText)).setText(password);
        ((CheckBox) login.get().findViewById(R.id.checkBox)).setChecked(true);
        // The footer layout acts as the submit button; login finishes its activity once it
        // succeeds.
        login.get().findViewById(R.id.footerLinearLayout).performClick();
        TestSupport.await(() -> login.get().isFinishing());
        // The intent the login screen started for the main screen is reused so the main activity
        // gets the same extras.
        Intent main = shadowOf(login.get()).getNextStartedActivity();
        // The finished login screen goes, as the system would take it, with its push receiver.
        login.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        // Firebase's start hands the push token to the push service; the device registration needs it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // FirebaseInitProvider's setup starts the push service; that start intent is delivered
        // here with start id 1.
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        activity = Robolectric.buildActivity(MainActivityImpl.class, main).setup().get();
        ViewGroup drawer = activity.findViewById(R.id.drawerItemsLinearLayout);
        // Finds the drawer row titled "Notifications" by its text and clicks it, since the rows
        // are found by title rather than by position.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if ("Notifications".contentEquals(((TextView) row.findViewById(R.id.tabTitleTextView)).getText())) {
                row.performClick();
            }
        }
        // The fragment is swapped in asynchronously, so the test waits until the container holds a
        // NotificationsFragment.
        TestSupport.await(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.containerFrameLayout) instanceof NotificationsFragment);
        fragment = (NotificationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout);
        return fragment.requireView().findViewById(R.id.recyclerView);
    }

    /** Waits until the server has sent an empty page (rows stored by an earlier test are gone by then). */
    private void awaitLastPage() {
        // Going through the fragment's own ViewModelStore returns the instance the fragment
        // already uses, not a new one.
        NotificationsViewModel viewModel = new ViewModelProvider(fragment).get(NotificationsViewModel.class);
        TestSupport.await(() -> Boolean.TRUE.equals(viewModel.endReached.getValue()));
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only children the RecyclerView has laid out are read; the tests that read every row set
        // a 1000dp-tall screen so all of them fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textTextView);
            // Children without a textTextView are skipped, so only notification rows are counted.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static long idIn(Intent intent) {
        Bundle extras = intent.getExtras();
        // Reads the first extra as a long, so the intent must carry exactly one extra, holding the
        // id.
        return extras.getLong(extras.keySet().iterator().next());
    }

    private JsonObject login(String user, String password) throws Exception {
        // Returns the login reply's data object, which holds both token and user, as token and the
        // tests read them.
        return api("POST", "auth/login", null, "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
    }

    private String token(String user, String password) throws Exception {
        return login(user, password).get("token").getAsString();
    }

    /** Anna's post about the loose cable. */
    private long annasPost(String token) throws Exception {
        JsonObject anna = login("anna", "anna1234").getAsJsonObject("user");
        // The reply's data is an array, so api returns the whole reply here and the first entry of
        // data is taken as Anna's post.
        return api("GET", "users/" + anna.get("id").getAsLong() + "/posts", token, null).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsLong();
    }

    /** Calls the server as another user of the app would; returns the reply's data. */
    private JsonObject api(String method, String path, String token, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        connection.setRequestMethod(method);
        // Requests without a token, such as the login, are sent unauthenticated.
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            // setDoOutput is needed before the body can be written; GET calls pass null and send
            // no body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws an IOException for an error status, so a failed call fails the
        // test.
        try (InputStream in = connection.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // An object under data is returned on its own; if data is an array the full reply
            // comes back, so callers can use getAsJsonArray("data").
            return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : reply;
        }
    }
}
