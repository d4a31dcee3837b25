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

import com.theartofdev.edmodo.cropper.CropImageActivity;

import com.google.firebase.provider.FirebaseInitProvider;

import dk.torvador.app.push.PushService;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.login.LoginActivityImpl;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.server.ApiServer;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the screen tests share: one stand-in API server for the test JVM (the app finds it through the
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
        // ButterKnife takes one tap per frame and frees the next in the frame after; a test that
        // ended right after a tap leaves it locked, so it is freed here.
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (the server answers on other threads); the
     * looper's clock moves on with the time waited, so delayed work runs as it would on a device.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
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
     * The app's start on a device, as Firebase does it: this install's push token reaches the app's
     * push service (the main screen's device registration needs it, else it logs out).
     */
    public static void receivePushToken() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start != null) Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
    }

    /** Logs in through the login screen and opens the main screen it starts, once it shows the own user. */
    public static MainActivityImpl openMainScreen(String username, String password) {
        receivePushToken();
        Intent main = logIn(username, password);
        MainActivityImpl activity = Robolectric.buildActivity(MainActivityImpl.class, main).setup().get();
        await(() -> ((TextView) activity.findViewById(R.id.nameTextView)).length() > 0);
        return activity;
    }

    /** Sends one call through the app's own API client (logged in) and returns the server's answer. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Observable<T> request) {
        Object[] answer = new Object[1];
        request.subscribe(value -> answer[0] = value, error -> answer[0] = error);
        await(() -> answer[0] != null);
        if (answer[0] instanceof Throwable) throw new IllegalStateException((Throwable) answer[0]);
        return (T) answer[0];
    }

    /** Shares a post as the logged-in user, with these uploaded files; returns its id. */
    public static long share(String text, Long... files) {
        return call(api().save(new unnamed.BaseModel().setText(text).setIds(java.util.Arrays.asList(files)))).data.id;
    }

    /**
     * Sends JSON to the server as the logged-in user, as another client would (one that names a
     * language, which this app does not); returns the reply's data.
     */
    public static com.google.gson.JsonObject send(String path, String json) throws java.io.IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(System.getProperty("api_base_url") + path)
                .header("Authorization", "Bearer " + ((AppComponent) RuntimeEnvironment.getApplication()).getAuthToken())
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json))
                .build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** Uploads a small file as the logged-in user; returns its id. */
    public static long upload(String mimeType) {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse(mimeType), new byte[]{1, 2, 3});
        return call(api().upload(okhttp3.MultipartBody.Part.createFormData("file", "file", body))).data.getId();
    }

    public static unnamed.ApiService api() {
        return ((AppComponent) RuntimeEnvironment.getApplication()).apiService;
    }

    /** Keeps the post in the app's local store, as the feed does with the rows it shows; the post screen opens on it. */
    public static void keepPost(long postId) {
        ((unnamed.BaseMapper<?>) ((AppComponent) RuntimeEnvironment.getApplication()).dtoServices.get(unnamed.Post.class))
                .map(call(api().getPost(postId)).data);
    }

    /** The shown row of this list that holds this text, or null. */
    public static View rowWith(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Picks the item with this title in the popup menu shown last. */
    public static void pickMenuItem(String title) {
        android.widget.ListView menu = listIn(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.contentEquals(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static android.widget.ListView listIn(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The texts a person sees in this view and the views inside it. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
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

    /** Runs the crop screen host asked for, taps its finish text and hands the screen's result back to host. */
    public static void crop(Activity host, Intent cropRequest, String finishText) {
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        assertTrue(clickText(crop.getWindow().getDecorView(), finishText));
        shadowOf(host).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Hands host the camera's answer to its request: a small photo of this name, taken and kept as it is. */
    public static void returnPhoto(Activity host, Intent camera, String name) throws java.io.IOException {
        java.io.File photo = new java.io.File(host.getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = new Intent();
        CameraActivity.putImageUris(result, unnamed.ImagePairs.of(android.net.Uri.fromFile(photo), android.net.Uri.fromFile(photo)));
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, result);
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
