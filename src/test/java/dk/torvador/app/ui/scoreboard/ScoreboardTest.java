/*
 * Robolectric tests that log in, open the scoreboard from the drawer and read the ranked rows its
 * list shows. They can switch tabs first, or arrive through a push message. openScoreboard leaves
 * the activity on the scoreboard with the main looper idle. showTab picks a page by position. rows
 * polls the list until it holds the expected number of rows. The push test instead posts a message
 * to PushService and builds HostActivity from the intent saved in the notification it shows.
 */
package dk.torvador.app.ui.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessagingService;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.push.PushService;
import dk.torvador.app.ui.main.HostActivity;
import dk.torvador.app.ui.main.MainActivityImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {

    /** The stand-in server's seed: Anna's winning post puts her first, Nina has no points yet. */
    private static final List<String> WHOLE_CLIENT = Arrays.asList("1. Anna Berg", "2. Demo Jensen", "3. Lars Holm", "4. Nina Nielsen");
    /**
     * The team page's list is one row shorter than WHOLE_CLIENT: its third entry is gone, and the
     * row after it is ranked third instead of fourth.
     */
    private static final List<String> COPENHAGEN_HQ = Arrays.asList("1. Anna Berg", "2. Demo Jensen", "3. Nina Nielsen");

    /**
     * Logs in through TestSupport, then clicks every drawer row titled "Scoreboard". The loop does
     * not stop at the first match.
     */
    private static MainActivityImpl openScoreboard() {
        MainActivityImpl activity = TestSupport.openMainScreen("demo", "demo1234");
        ViewGroup items = activity.findViewById(R.id.drawerItemsLinearLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("Scoreboard".contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.tabTitleTextView)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        // Runs the work the click posted to the main looper, such as the fragment change, before
        // the activity is handed back.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void showTab(FragmentActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Positions in these tests are 0 for the whole-client ranking, 1 for the own site and 2
        // for achievements. getTabAt gives null past the last tab, so a bad position fails here
        // with a NullPointerException.
        tabs.getTabAt(position).select();
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the page's list once the server's answer is shown. */
    private static List<String> rows(FragmentActivity activity, int size) {
        List<String> rows = new ArrayList<>();
        // The lambda is retried until it returns true. Each try clears rows first, so a partial
        // read from an earlier try never adds to the next one.
        TestSupport.await(() -> {
            RecyclerView list = activity.findViewById(R.id.scoreboardContainerFrameLayout).findViewById(R.id.recyclerView);
            // Measuring with zero specs and laying out over 1080 by 5000 pixels makes the
            // RecyclerView bind and attach its rows. Only attached rows are counted, so rows below
            // that height would never reach the expected count.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.rowTextView)).getText().toString());
            return rows.size() == size;
        });
        return rows;
    }

    @Test
    public void scoreboardRanksTheWholeClient() {
        MainActivityImpl activity = openScoreboard();

        // The toolbar title shows that the drawer click really switched the screen.
        assertEquals("Scoreboard", ((TextView) activity.findViewById(R.id.toolbarTitleTextView)).getText().toString());
        assertEquals(WHOLE_CLIENT, rows(activity, WHOLE_CLIENT.size()));
    }

    @Test
    public void teamPageRanksTheOwnSiteAndLeaguePageTheClient() {
        MainActivityImpl activity = openScoreboard();

        showTab(activity, 1);
        assertEquals(COPENHAGEN_HQ, rows(activity, COPENHAGEN_HQ.size()));
        // Going back to the first tab shows the whole-client ranking again, not the team list
        // still on screen.
        showTab(activity, 0);
        assertEquals(WHOLE_CLIENT, rows(activity, WHOLE_CLIENT.size()));
    }

    @Test
    public void achievementsPageShowsTheEarnedAchievementsAndTheTrophies() {
        MainActivityImpl activity = openScoreboard();

        showTab(activity, 2);
        // Demo has posted and commented; the rest is not earned yet. The trophies are the levels.
        assertEquals(Arrays.asList("Achievements", "✓ Conversation starter", "✓ First post", "○ Mission winner",
                "○ Crowd favourite", "○ Storyteller", "Trophies", "Rookie", "Explorer", "Contributor", "Champion", "Legend"),
                rows(activity, 12));
    }

    @Test
    public void scoreboardPushMessageOpensTheScoreboard() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.logIn("demo", "demo1234");
        // The login screen has closed, so no screen of the app takes the message.
        shadowOf(RuntimeEnvironment.getApplication()).clearRegisteredReceivers();

        // The intent carries the action that FirebaseMessagingService handles, plus the data
        // fields type, title and body, aimed straight at PushService.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE).setClass(app, PushService.class)
                .putExtra("type", "LEADERBOARD").putExtra("title", "Scoreboard").putExtra("body", "You moved up");
        // startCommand(0, 1) passes no flags and start id 1. This runs the message handling that
        // Robolectric would not run on its own.
        Robolectric.buildService(PushService.class, message).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Takes the first notification posted, so this test expects the scoreboard message to be
        // the only one.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The PendingIntent's saved intent is what a tap would launch, so building HostActivity
        // from it stands in for tapping the notification.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        HostActivity host = Robolectric.buildActivity(HostActivity.class, tapped).setup().get();

        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout) instanceof ScoreboardHostFragment);
        // rows finds the list by view id under any FragmentActivity, so it works on HostActivity
        // as well as on the main screen.
        assertEquals(WHOLE_CLIENT, rows(host, WHOLE_CLIENT.size()));
    }
}
