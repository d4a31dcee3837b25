/*
 * Robolectric tests of the settings screen. Each test starts from openSettings, which sets the
 * device id, lets the push service take any token, logs in and picks the settings drawer row. A
 * change is checked against the server through serverState, which asks the app's own API client
 * for this device's sync state. The tests cover the sounds switch, saving notification switches
 * and undoing a failed save, the links to the tour, about and terms pages, and fast scrolling in
 * landscape.
 */
package dk.torvador.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.push.PushService;
import dk.torvador.app.ui.intro.IntroActivityImpl;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.app.ui.web.SimpleWebReadingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import unnamed.AppComponent;
import unnamed.Device;
import unnamed.NamedState;
import unnamed.Push;
import unnamed.PushDao;
import unnamed.SyncResponse;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives the device its id and push token (Robolectric starts content providers only on use),
     * logs in as demo, opens the main screen and picks Settings in the drawer.
     */
    private static MainActivityImpl openSettings() {
        // serverState asks for this same id, "device-1", so the two must match for the checks to
        // see this device's settings.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Robolectric records started services without running them. Any intent the provider
        // starts is therefore delivered to PushService by hand. When none was started, this step
        // is skipped.
        Intent token = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (token != null) Robolectric.buildService(PushService.class, token).create().startCommand(0, 1);
        MainActivityImpl main = Robolectric.buildActivity(MainActivityImpl.class, TestSupport.logIn("demo", "demo1234"))
                .setup().get();
        ViewGroup items = main.findViewById(R.id.drawerItemsLinearLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            // Matches the drawer row by the profile_title string, not by a literal. Every row with
            // that title is clicked.
            if (main.getString(R.string.profile_title).equals(text(row, R.id.tabTitleTextView))) row.performClick();
        }
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Gives null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the server keeps for this device and user, asked through the app's own client. */
    private static SyncResponse serverState() {
        // A one-element array lets the subscribe callback store the answer. Each call sends its
        // own request and waits until the answer arrives.
        SyncResponse[] state = new SyncResponse[1];
        ((AppComponent) RuntimeEnvironment.getApplication()).apiService.getSync("device-1").subscribe(r -> state[0] = r.data);
        TestSupport.await(() -> state[0] != null);
        return state[0];
    }

    @Test
    public void soundsSwitchShowsTheServersStateAndKeepsAChange() {
        CompoundButton sounds = openSettings().findViewById(R.id.soundsSwitch);
        // Waits until the server's state has loaded and shows sounds on.
        TestSupport.await(sounds::isChecked);

        sounds.performClick();
        // Each retry sends a fresh sync request, until the server lists SOUNDS as OFF.
        TestSupport.await(() -> serverState().devices.stream()
                .anyMatch(d -> d.getNameEnum() == Device.Name.SOUNDS && d.getValueEnum() == Device.Value.OFF));
        // A second, newly built main screen loads from the server again, so an unchecked switch
        // here shows the change outlived the first screen.
        CompoundButton reopened = openSettings().findViewById(R.id.soundsSwitch);
        assertFalse(reopened.isChecked());
    }

    /** The row's switch, once the list's change animations are over. */
    private static CompoundButton row(RecyclerView list, String title) {
        // Moving the main looper's clock on by one second lets the item animations end before rows
        // are read. Rows without a switch, or with another title, are skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < list.getChildCount(); i++) {
            View switchView = list.getChildAt(i).findViewById(R.id.aSwitch);
            if (switchView != null && title.equals(((TextView) switchView).getText().toString())) return (CompoundButton) switchView;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void notificationSwitchesAreSavedAndAFailedSaveIsUndone() {
        // Another client turns likes off while this device still keeps it on, so the rows show the server's flags
        // once the screen's own load is back.
        Intent intent = click(openSettings(), R.id.notificationsTextView);
        NamedState likesOff = new NamedState();
        likesOff.name = Push.Name.LIKES.getName();
        TestSupport.call(TestSupport.api().setFlag(likesOff));
        AppComponent app = (AppComponent) RuntimeEnvironment.getApplication();
        // The local store is given likes on, the opposite of the server, so the check below shows
        // which source the rows follow.
        new PushDao(Realm.getDefaultInstance()).insertOrUpdate(app.gson.fromJson("{\"name\": \"likes\", \"state\": true}", Push.class));
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        String likes = screen.getString(R.string.title_likes);
        String comments = screen.getString(R.string.title_comments);
        TestSupport.await(() -> !row(list, likes).isChecked() && row(list, comments).isChecked());

        // Turning likes on is checked on the server, not just on the switch.
        row(list, likes).performClick();
        TestSupport.await(() -> serverState().pushes.stream()
                .anyMatch(p -> p.getNameEnum() == Push.Name.LIKES && p.isEnabled()));

        // Replacing the stored auth token and clearing the cached one means the next save goes out
        // with a token the server refuses.
        app.settingsRepository.put("auth_token", "expired");
        app.token = null;
        row(list, comments).performClick();
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
        // After the refused save and the "Please log in again" toast, the comments switch returns
        // to on, while likes keeps its saved state.
        TestSupport.await(() -> row(list, comments).isChecked());
        assertTrue(row(list, likes).isChecked());
    }

    @Test
    public void rowsOpenTheTourTheAboutAndTheTermsPages() {
        MainActivityImpl main = openSettings();
        assertEquals(IntroActivityImpl.class.getName(), click(main, R.id.tourTextView).getComponent().getClassName());

        // Each pair holds a row's view id and the title string its page must show.
        int[][] pages = {{R.id.aboutTextView, R.string.title_about}, {R.id.termsTextView, R.string.title_terms}};
        for (int[] page : pages) {
            SimpleWebReadingActivity web = Robolectric.buildActivity(SimpleWebReadingActivity.class, click(main, page[0]))
                    .setup().get();
            assertEquals(main.getString(page[1]), text(web.getWindow().getDecorView(), R.id.toolbarTitleTextView));
            // The page's HTML text starts with the same title the toolbar shows.
            assertTrue(text(web.getWindow().getDecorView(), R.id.htmlTextView).startsWith(main.getString(page[1])));
        }
    }

    /** Turned sideways, a quick fling down and back up passes rows before their switches are set; the list still shows the flags. */
    @Test
    @Config(qualifiers = "land")
    public void notificationRowsPassedQuicklyStillShowTheFlags() {
        Intent intent = click(openSettings(), R.id.notificationsTextView);
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        String likes = screen.getString(R.string.title_likes);
        TestSupport.await(() -> row(list, likes).isChecked());

        // Scrolling 10,000 pixels each way goes past both ends of the list, so RecyclerView stops
        // at the edges. Rows are recycled and bound again on the way back.
        list.scrollBy(0, 10_000);
        list.scrollBy(0, -10_000);
        ShadowLooper.idleMainLooper();
        assertTrue(row(list, likes).isChecked());
    }
}
