package dk.torvador.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import dk.torvador.app.push.PushService;

import dk.torvador.app.ui.login.LoginActivityImpl;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.server.ApiServer;

import java.util.function.BooleanSupplier;

import unnamed.AppComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the job tests share: one stand-in API server for the test JVM (the app finds it through the
 * system property api_base_url), waiting for replies, and logging in through the login screen.
 */
public final class TestSupport {

    public static final ApiServer SERVER = new ApiServer();

    static {
        try {
            System.setProperty("api_base_url", "http://127.0.0.1:" + SERVER.start(0) + "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestSupport() {
    }

    /** Makes sure the server runs and points the app at it; call it before the first activity starts. */
    public static void startServer() {
        ((AppComponent) RuntimeEnvironment.getApplication()).resetComponent();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Fills in the login form, ticks the terms and submits it. */
    public static LoginActivityImpl submitLogin(String username, String password) {
        startServer();
        LoginActivityImpl activity = Robolectric.buildActivity(LoginActivityImpl.class).setup().get();
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        activity.findViewById(R.id.footerLinearLayout).performClick();
        return activity;
    }

    /** Logs in through the login screen and returns the intent it starts (the main screen's). */
    public static Intent logIn(String username, String password) {
        Activity activity = submitLogin(username, password);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs in and opens the main screen, its push token delivered first as the app's push service
     * gets it on a device, then taps the drawer item with that title.
     */
    public static MainActivityImpl openDrawerItem(String username, String password, String title) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MainActivityImpl main = Robolectric.buildActivity(MainActivityImpl.class, logIn(username, password)).setup().get();
        ViewGroup drawer = main.findViewById(R.id.drawerItemsLinearLayout);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tabTitleTextView)).getText())) row.performClick();
        }
        await(() -> true);
        return main;
    }
}
