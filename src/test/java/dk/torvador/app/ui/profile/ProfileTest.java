/*
 * Robolectric tests of the profile screen. One's own profile is reached from the main screen's
 * drawer header, and another user's is opened by intent. Each test runs against its own ApiServer.
 * @Before calls TestSupport.startServer, saves the api_base_url system property and points it at
 * the private server, and @After idles the main looper, stops that server and puts the saved URL
 * back. Avatar changes go through the avatar dialog, camera or gallery results and cropping, and
 * are checked in the local Realm user and in the server's avatar answer. The overflow menus, post
 * previews and the users-posts screen are checked against the same private server.
 */
package dk.torvador.app.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.push.PushService;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.app.ui.post.PostDetailsActivityImpl;
import dk.torvador.app.ui.post.UserPostsActivity;
import dk.torvador.server.ApiServer;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppComponent;
import unnamed.ImagePairs;
import unnamed.User3;
import unnamed.UserDao;

/**
 * The profile screen's tests, each on a server of its own (they change avatars and add posts).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * User id of the anna account in the server's data. Avatar lookups and the other-user profiles
     * use it.
     */
    private static final long ANNA = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets its own server. start returns
     * the port used to build the base URL.
     */
    private final ApiServer server = new ApiServer();
    private String sharedServer;

    @Before
    public void ownServer() throws Exception {
        // The shared server is started first, so its URL is in the property before it is saved and
        // replaced.
        TestSupport.startServer();
        sharedServer = System.getProperty("api_base_url");
        System.setProperty("api_base_url", "http://127.0.0.1:" + server.start(0) + "/");
    }

    /** Also runs what is left in the main looper, such as ButterKnife's re-enabling of clicks after one. */
    @After
    public void sharedServer() {
        ShadowLooper.idleMainLooper();
        server.stop();
        System.setProperty("api_base_url", sharedServer);
    }

    @Test
    public void ownProfileShowsTheUserAndAPreviewOpensThePost() {
        ProfileActivityImpl profile = openOwnProfile("anna", "anna1234");

        assertEquals("Anna Berg", text(profile, R.id.toolbarTitleTextView));
        // The server's data for this account gives experience 127 and two posts.
        assertEquals("127", text(profile, R.id.experienceTextView));
        assertEquals("2", text(profile, R.id.issueCountTextView));
        assertTrue(profile.findViewById(R.id.setAvatarImageView).isShown());
        assertTrue(profile.findViewById(R.id.badgesTextView).isShown());
        assertTrue(((RecyclerView) profile.findViewById(R.id.achievementsRecyclerView)).getChildCount() > 0);
        RecyclerView previews = profile.findViewById(R.id.issuesRecyclerView);
        TestSupport.await(() -> previews.getAdapter().getItemCount() == 2);
        // With only two posts the see-all link stays hidden. The test that adds posts expects it
        // to show.
        assertFalse(profile.findViewById(R.id.seeAllTextView).isShown());

        previews.getChildAt(0).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PostDetailsActivityImpl.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndRemoved() throws Exception {
        ProfileActivityImpl profile = openOwnProfile("anna", "anna1234");
        // In the three-item avatar dialog these tests use option 0 for the camera, 1 for the
        // gallery and 2 for removal.
        chooseAvatarOption(profile, 0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        Intent result = new Intent();
        Uri photo = imageFile("photo.jpg");
        // One file serves as both Uris of the pair the camera screen returns.
        CameraActivity.putImageUris(result, ImagePairs.of(photo, photo));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, result);
        // avatarOf reads the local Realm copy, so the wait ends once the upload reply is stored.
        // The server's avatar answer must then contain that value.
        TestSupport.await(() -> avatarOf(ANNA) != null);
        assertTrue(serverAvatar(ANNA).contains(avatarOf(ANNA)));
        assertFalse(profile.findViewById(R.id.avatarLoadingMaterialProgressBar).isShown());

        chooseAvatarOption(profile, 2);
        TestSupport.await(() -> avatarOf(ANNA) == null);
        // After removal the server's avatar answer no longer points under uploads.
        assertFalse(serverAvatar(ANNA).contains("uploads"));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivityImpl profile = openOwnProfile("anna", "anna1234");
        chooseAvatarOption(profile, 1);
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(imageFile("picked.jpg")));
        // The picked image leads to a crop request with an oval shape. TestSupport.crop finishes
        // it by the screen's done label.
        Intent cropRequest = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropImageView.CropShape.OVAL, cropRequest.getSerializableExtra(CropImageActivity.EXTRA_CROP_SHAPE));
        TestSupport.crop(profile, cropRequest, profile.getString(R.string.crop_done));

        TestSupport.await(() -> avatarOf(ANNA) != null);
        assertTrue(serverAvatar(ANNA).contains(avatarOf(ANNA)));
    }

    @Test
    public void anUploadErrorShowsItsMessageOnce() throws Exception {
        ProfileActivityImpl profile = openOwnProfile("anna", "anna1234");
        chooseAvatarOption(profile, 0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Stopping the private server before the camera result comes back makes the upload fail to
        // connect.
        server.stop();

        Intent result = new Intent();
        Uri photo = imageFile("photo.jpg");
        CameraActivity.putImageUris(result, ImagePairs.of(photo, photo));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, result);
        // Waits for the first toast, then for the spinner to hide, so a second toast from the same
        // failure would have shown before the count is checked.
        TestSupport.await(() -> ShadowToast.shownToastCount() > 0);
        TestSupport.await(() -> !profile.findViewById(R.id.avatarLoadingMaterialProgressBar).isShown());

        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
    }

    @Test
    public void adminSharesTheUserRecordFromSomeoneElsesOverflowMenu() {
        // The demo account opens another user's profile, where the avatar-setting control is
        // hidden.
        ProfileActivityImpl profile = openProfile("demo", "demo1234", ANNA);
        assertFalse(profile.findViewById(R.id.setAvatarImageView).isShown());

        ListView menu = openOverflowMenu(profile);
        // This account's overflow has two items, against one for the lars account in the next
        // test. Item 1 shares the user record after a confirmation.
        assertEquals(2, menu.getCount());
        menu.performItemClick(menu, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The record dialog fills in asynchronously, and its row exists only once the data is in.
        TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.root_constraint_layout) != null);

        View row = ShadowDialog.getLatestDialog().findViewById(R.id.root_constraint_layout);
        assertEquals("anna@torvador.example", text(row, R.id.item_content_text_view));
        row.performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT. Its text joins the email label and
        // the user's address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(profile.getString(R.string.email) + ": anna@torvador.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void othersSeeOnlyTheRemoveAvatarItemWhichReloadsTheAvatar() {
        ProfileActivityImpl profile = openProfile("lars", "lars1234", ANNA);

        ListView menu = openOverflowMenu(profile);
        assertEquals(1, menu.getCount());
        menu.performItemClick(menu, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the single item ends with a snackbar carrying the unable-upload message,
        // which is awaited before reading it.
        TestSupport.await(() -> profile.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(profile.getString(R.string.msg_unable_upload),
                text(profile, com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void seeAllOpensTheUsersPostsScreenWithAllHerPosts() throws Exception {
        TestSupport.logIn("anna", "anna1234");
        // Four added to the existing two makes six posts. The profile then previews five of them
        // and shows see-all, while the posts screen lists all six.
        addMissionPosts(ANNA, 4);
        ProfileActivityImpl profile = openProfile("demo", "demo1234", ANNA);

        RecyclerView previews = profile.findViewById(R.id.issuesRecyclerView);
        TestSupport.await(() -> previews.getAdapter().getItemCount() == 5);
        assertTrue(profile.findViewById(R.id.seeAllTextView).isShown());
        profile.findViewById(R.id.seeAllTextView).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserPostsActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<UserPostsActivity> posts = Robolectric.buildActivity(UserPostsActivity.class, next).setup();
        RecyclerView list = posts.get().findViewById(R.id.recyclerView);
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);

        // Turned, the screen keeps its list where it was: the last post still shows.
        list.scrollToPosition(5);
        TestSupport.await(() -> true);
        posts.recreate();
        RecyclerView turned = posts.get().findViewById(R.id.recyclerView);
        TestSupport.await(() -> turned.getAdapter().getItemCount() == 6);
        assertEquals(5, ((LinearLayoutManager) turned.getLayoutManager()).findLastVisibleItemPosition());
    }

    // ---- helpers

    /**
     * Logs in, opens the main screen and taps the drawer header. The main screen's device
     * registration needs the push token: Robolectric creates the Firebase provider that hands it
     * to the push service only when asked, so it is set up here.
     */
    private ProfileActivityImpl openOwnProfile(String username, String password) {
        // logIn returns the intent that opens the main screen for that account.
        Intent main = TestSupport.logIn(username, password);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Builds the push service from the next service start recorded on the application, and
        // runs one start command on it.
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MainActivityImpl mainActivity = Robolectric.buildActivity(MainActivityImpl.class, main).setup().get();
        // Lets the main screen's startup work run before the drawer header is tapped.
        TestSupport.await(() -> true);
        mainActivity.findViewById(R.id.drawerHeaderLayout).performClick();
        Intent next;
        // Skips the other screens the main screen started until it reaches the profile. If none is
        // the profile, getNextStartedActivity returns null and the loop throws.
        do {
            next = shadowOf(mainActivity).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(ProfileActivityImpl.class.getName()));
        return startProfile(next);
    }

    /** Logs in and opens a user's profile the way the notification, post and chat screens do. */
    private ProfileActivityImpl openProfile(String username, String password, long userId) {
        TestSupport.logIn(username, password);
        return startProfile(ProfileActivityImpl.createIntent(app, userId));
    }

    private static ProfileActivityImpl startProfile(Intent intent) {
        ProfileActivityImpl profile = Robolectric.buildActivity(ProfileActivityImpl.class, intent).setup().get();
        RecyclerView achievements = profile.findViewById(R.id.achievementsRecyclerView);
        // Waits for achievement views to appear, which marks the profile as loaded before any test
        // checks it.
        TestSupport.await(() -> achievements.getChildCount() > 0);
        return profile;
    }

    private static void chooseAvatarOption(ProfileActivityImpl profile, int position) {
        profile.findViewById(R.id.setAvatarImageView).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Fails unless the avatar dialog lists exactly three options.
        assertEquals(3, options.getCount());
        options.performItemClick(options, position, 0);
    }

    private ListView openOverflowMenu(ProfileActivityImpl profile) {
        profile.findViewById(R.id.forwardActionTextView).performClick();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) content = ((android.view.ViewGroup) content).getChildAt(0);
        return (ListView) content;
    }

    private Uri imageFile(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x40 bitmap written as JPEG at quality 90 gives a real image file for the
            // camera and gallery paths.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static String avatarOf(long userId) {
        // Opens and closes its own Realm instance on each call, so it can be polled from await. A
        // user not stored yet reads as no avatar.
        Realm realm = Realm.getDefaultInstance();
        User3 user = new UserDao(realm).findById(userId);
        String avatar = user == null ? null : user.getAvatar();
        realm.close();
        return avatar;
    }

    /** The server's answer to "users/{id}/avatar". */
    private String serverAvatar(long userId) throws Exception {
        return http(new Request.Builder().url(System.getProperty("api_base_url") + "users/" + userId + "/avatar"));
    }

    /** Adds text posts by the logged-in user to the mission of her newest post. */
    private void addMissionPosts(long userId, int count) throws Exception {
        String posts = http(new Request.Builder().url(System.getProperty("api_base_url") + "users/" + userId + "/posts"));
        // The first entry in data is taken as the newest post. Its mission_info id becomes the
        // event_id each new post is sent with.
        long missionId = JsonParser.parseString(posts).getAsJsonObject().getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("mission_info").get("id").getAsLong();
        for (int i = 1; i <= count; i++) {
            // The posts are titled "Post 1" up to "Post count", each sent as a JSON body.
            http(new Request.Builder().url(System.getProperty("api_base_url") + "posts").post(RequestBody.create(
                    MediaType.get("application/json"), "{\"text\":\"Post " + i + "\",\"event_id\":" + missionId + "}")));
        }
    }

    private String http(Request.Builder request) throws Exception {
        // Uses the auth token the app stored at the last login, so each request acts as that
        // account.
        String token = ((AppComponent) app).settingsRepository.getString("auth_token");
        try (okhttp3.Response response = new OkHttpClient().newCall(
                request.header("Authorization", "Bearer " + token).build()).execute()) {
            // Returns the body text whatever the status code, since OkHttp raises no error for a
            // non-2xx answer.
            return response.body().string();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
