package dk.torvador.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import dk.torvador.app.ui.login.LoginActivityImpl;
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

    /** Runs the crop screen host asked for, taps its finish text and hands the screen's result back to host. */
    public static void crop(Activity host, Intent cropRequest, String finishText) {
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        assertTrue(clickText(crop.getWindow().getDecorView(), finishText));
        shadowOf(host).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
