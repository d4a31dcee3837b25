/*
 * Tests the missions feature under Robolectric against the test server: the status tabs in the
 * missions host, the details screen and its actions, deleting, refreshing, filtering by site,
 * paging, and the create and edit form. Missions are seeded through the app's own ApiService,
 * whose Observables call turns into a plain reply or error. Screens are driven by taps through
 * click, which idles the main looper after each. openMissions boots the main screen and its push
 * service and stores the controller in main, so it must run before openDetails, the site filter or
 * anything else that reads started activities from main.
 */
package dk.torvador.app.ui.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.provider.FirebaseInitProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.push.PushService;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.app.ui.post.ChooseAffinitiesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;
import io.realm.Realm;

import unnamed.ApiService;
import unnamed.AppComponent;
import unnamed.BaseModel;
import unnamed.DataResponse;
import unnamed.Event;
import unnamed.EventDetailViewModel;
import unnamed.FileRepository;
import unnamed.ListResponse;
import unnamed.MissionWithSite;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    /**
     * Set by openMissions and read by openDetails and several tests; null in a test until
     * openMissions has run in it.
     */
    private ActivityController<MainActivityImpl> main;

    /** Logs in, opens the main screen and shows the missions host in it, as its drawer entry does. */
    private MissionsHostFragmentImpl openMissions(String username, String password) {
        return openMissions(TestSupport.logIn(username, password));
    }

    private MissionsHostFragmentImpl openMissions(Intent intent) {
        // Firebase is initialised first, then the next service the application asked to start is
        // created and started as the push service.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.buildService(PushService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        main = Robolectric.buildActivity(MainActivityImpl.class, intent).setup();
        MissionsHostFragmentImpl host = MissionsHostFragmentImpl.newInstance();
        // commitNow puts the host in the container synchronously, so its view exists when this
        // returns and page can look its child pages up at once.
        main.get().getSupportFragmentManager().beginTransaction().replace(R.id.containerFrameLayout, host).commitNow();
        return host;
    }

    /** The list of the host's page of this status, laid out. */
    private static RecyclerView page(MissionsHostFragmentImpl host, Event.Status status) {
        RecyclerView list = pageFragment(host, status).requireView().findViewById(R.id.recyclerView);
        // An explicit measure and layout at a fixed 1080 by 5000 size makes the list create rows
        // for that area before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static Fragment pageFragment(MissionsHostFragmentImpl host, Event.Status status) {
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            // The first child page whose status argument is this very status object is returned;
            // when no page matches, the test fails with an AssertionError instead of getting null.
            if (page.requireArguments().getSerializable(AbstractMissionsFragment.statusArgKey) == status) return page;
        }
        throw new AssertionError("no page " + status);
    }

    private static List<String> names(MissionsHostFragmentImpl host, Event.Status status) {
        List<String> names = new ArrayList<>();
        RecyclerView list = page(host, status);
        // Only rows currently laid out are read, so names lists what fits the 5000-pixel height,
        // not the whole adapter; rows without a missionNameTextView are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.missionNameTextView);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** Taps the row of the named mission and opens the details screen it starts. */
    private MissionDetailsActivityImpl openDetails(MissionsHostFragmentImpl host, Event.Status status, String name) {
        // The row must be listed first; then every row with that name has its constraintLayout
        // tapped, which taps twice if the name appears twice.
        TestSupport.await(() -> names(host, status).contains(name));
        RecyclerView list = page(host, status);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.missionNameTextView);
            if (row != null && name.contentEquals(row.getText())) click(list.getChildAt(i).findViewById(R.id.constraintLayout));
        }
        // The tap started the details screen from the main activity, and that intent is replayed
        // to build it.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MissionDetailsActivityImpl.class, next).setup().get();
    }

    /** A new active mission on the head office, made through the app's own API client. */
    private static long createMission(String name) {
        // From today to five days on, so the mission falls in the active tab.
        return createMission(name, 1, LocalDate.now(), LocalDate.now().plusDays(5));
    }

    private static long createMission(String name, long siteId, LocalDate start, LocalDate end) {
        // Form fields of the create call: sites[0] names the single site as an indexed field, and
        // points is fixed at 20, which the edit test reads back.
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("description", "Made by a test");
        params.put("points", "20");
        params.put("start_date", start.toString());
        params.put("end_date", end.toString());
        params.put("sites[0]", String.valueOf(siteId));
        // The reply is a list response whose first item is the created mission; its id is returned
        // for later lookups.
        return ((MissionWithSite) ((ListResponse<?>) call(api().createEvent(null, params))).getData().get(0)).id;
    }

    private static ApiService api() {
        return ((AppComponent) RuntimeEnvironment.getApplication()).apiService;
    }

    /** What the server answers to a call of the app's API client: the response or the error. */
    private static Object call(Observable<?> request) {
        Object[] answer = new Object[1];
        // The value and the error share one slot, so callers tell them apart by type, as the
        // delete test does with instanceof Throwable; a request that completes without emitting
        // never fills the slot.
        request.subscribe(response -> answer[0] = response, error -> answer[0] = error);
        TestSupport.await(() -> answer[0] != null);
        return answer[0];
    }

    /** Picks the day in the date picker the field opens and confirms it. */
    private static void pickDate(EditMissionActivity form, int fieldId, LocalDate date) {
        click(form.findViewById(fieldId));
        DatePickerDialog picker = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("datepickerdialog");
        // The picker counts months from zero, so LocalDate's month is shifted down by one; e.g.
        // March, month 3, is passed as 2.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        click(picker.requireView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /** Adds an image from the gallery: the media menu, the system picker, then the cropper. */
    private static void pickImage(EditMissionActivity form) throws Exception {
        // A 40 by 40 PNG is written to the cache so the gallery result can point at a real file.
        File image = new File(form.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The media permissions are granted up front so no permission request gets in the way of
        // the picker.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView content = form.findViewById(R.id.contentRecyclerView);
        // The last content row opens the media menu, and its item at position 1 is taken as the
        // gallery choice.
        click(content.getChildAt(content.getChildCount() - 1).findViewById(R.id.constraintLayout));
        latestDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        // Robolectric launches no real picker or cropper, so the file's URI is fed back as the
        // gallery result, and the crop result is copied from the cropper's own result code and
        // intent.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent crop = shadowOf(form).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's finish button is found by the label the crop intent asked it to show,
        // searching the whole view tree.
        clickText(cropper.getWindow().getDecorView(), crop.getCharSequenceExtra(CropImageActivity.EXTRA_FINISH_TEXT));
        shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void clickText(View view, CharSequence text) {
        // Depth-first; every text view with matching text is clicked, not only the first.
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) {
            click(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Depth-first search that returns the first EditText, or null when the tree holds none; a
        // view that is not a group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The checkbox of the named row of a list of check rows. */
    private static View checkBox(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The checkbox's own text is the row's name, so the label and the tap target are the
            // same view.
            TextView row = list.getChildAt(i).findViewById(R.id.checkBox);
            if (row != null && name.contentEquals(row.getText())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** A tap, then the frame it ends (the app's click handlers take one tap per frame). */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // The cast needs an AppCompat AlertDialog; the result is null when no dialog was shown
        // yet.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tabsListTheMissionsOfEachStatus() {
        MissionsHostFragmentImpl host = openMissions("demo", "demo1234");

        // The three tabs load on their own, so one wait covers them together; the two negative
        // checks then show no mission is listed under a status other than its own.
        TestSupport.await(() -> names(host, Event.Status.ACTIVE).contains("Spot a safety hazard")
                && names(host, Event.Status.FINISHED).contains("Tidy workspace week")
                && names(host, Event.Status.CLOSED).contains("Best improvement idea"));
        assertFalse(names(host, Event.Status.ACTIVE).contains("Tidy workspace week"));
        assertFalse(names(host, Event.Status.FINISHED).contains("Best improvement idea"));
    }

    @Test
    public void detailsShowTheMissionWithItsWinnersAndTheFlaggedActions() {
        MissionsHostFragmentImpl host = openMissions("demo", "demo1234");
        MissionDetailsActivityImpl details = openDetails(host, Event.Status.CLOSED, "Best improvement idea");

        TestSupport.await(() -> text(details, R.id.missionDetailsName).equals("Best improvement idea"));
        // Dates are shown as dd/MM/yyyy, and the seeded closed mission ran from 40 to 25 days
        // before today.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        assertEquals("Suggest one change that makes the office a better place to work.", text(details, R.id.missionDetailsDescription));
        assertEquals("Points: 100", text(details, R.id.missionDetailsPoints));
        assertEquals("From " + LocalDate.now().minusDays(40).format(shown) + " to " + LocalDate.now().minusDays(25).format(shown),
                text(details, R.id.missionDetailsDate));
        assertEquals("Copenhagen HQ", text(details, R.id.missionDetailsSite));
        RecyclerView winners = details.findViewById(R.id.winnersRecyclerView);
        assertEquals(1, winners.getChildCount());
        assertEquals("Anna Berg", ((TextView) winners.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.winnersLabelTextView).getVisibility());
        // A closed mission: no edit and no new winners; an admin may still delete it.
        assertEquals(View.GONE, details.findViewById(R.id.setWinnersTextView).getVisibility());
        assertFalse(details.findViewById(R.id.forwardActionTextView).isShown());
        assertEquals(View.VISIBLE, details.findViewById(R.id.missionDetailsDelete).getVisibility());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheMissionAndCloses() {
        Intent intent = TestSupport.logIn("demo", "demo1234");
        // The mission is created after login, since the API client needs the session, and before
        // the list opens, so the first load includes it.
        long id = createMission("Mission to delete");
        MissionsHostFragmentImpl host = openMissions(intent);
        MissionDetailsActivityImpl details = openDetails(host, Event.Status.ACTIVE, "Mission to delete");
        TestSupport.await(() -> details.findViewById(R.id.missionDetailsDelete).getVisibility() == View.VISIBLE);

        click(details.findViewById(R.id.missionDetailsDelete));
        // The first tap only opens a confirmation; the activity stays open until the positive
        // button is pressed.
        assertFalse(details.isFinishing());
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        TestSupport.await(details::isFinishing);
        // Looking the deleted id up now fails, so call hands back the error.
        assertTrue(call(api().getEvent(id)) instanceof Throwable);
    }

    @Test
    public void pullToRefreshShowsANewMissionFirst() {
        MissionsHostFragmentImpl host = openMissions("demo", "demo1234");
        TestSupport.await(() -> names(host, Event.Status.ACTIVE).contains("Spot a safety hazard"));
        createMission("Fresh mission");

        ((SwipeRefreshLayout.OnRefreshListener) pageFragment(host, Event.Status.ACTIVE)).onRefresh();

        // The page implements the refresh listener and is refreshed directly, as a pull would; the
        // fresh mission must then be first in the active list, at index 0.
        TestSupport.await(() -> names(host, Event.Status.ACTIVE).indexOf("Fresh mission") == 0);
    }

    @Test
    public void siteFilterNarrowsEveryTab() {
        MissionsHostFragmentImpl host = openMissions("demo", "demo1234");
        TestSupport.await(() -> names(host, Event.Status.ACTIVE).contains("Spot a safety hazard")
                && names(host, Event.Status.FINISHED).contains("Tidy workspace week"));

        // The toolbar's forward action opens the site chooser; its result is fed back to the main
        // activity by hand, as Robolectric does not return it.
        click(main.get().findViewById(R.id.forwardActionTextView));
        Intent pick = shadowOf(main.get()).getNextStartedActivity();
        ChooseAffinitiesActivity chooser = Robolectric.buildActivity(ChooseAffinitiesActivity.class, pick).setup().get();
        RecyclerView sites = chooser.findViewById(R.id.recyclerView);
        // Three sites must be loaded for this account, and the list is laid out so its rows exist
        // before one is checked.
        TestSupport.await(() -> sites.getAdapter().getItemCount() == 3);
        sites.layout(0, 0, 1080, 1920);
        click(checkBox(sites, "Copenhagen HQ"));
        click(chooser.findViewById(R.id.applyButton));
        shadowOf(main.get()).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // With one site chosen, missions of the other sites drop out of the active and closed
        // tabs, while the finished mission checked below stays.
        TestSupport.await(() -> !names(host, Event.Status.ACTIVE).contains("Spot a safety hazard")
                && !names(host, Event.Status.CLOSED).contains("Best improvement idea"));
        assertTrue(names(host, Event.Status.FINISHED).contains("Tidy workspace week"));
    }

    @Test
    public void createFormShowsTheFirstMissingFieldInTheCodesOrder() {
        TestSupport.logIn("demo", "demo1234");
        EditMissionActivity form = Robolectric.buildActivity(EditMissionActivity.class,
                EditMissionActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View post = form.findViewById(R.id.forwardActionTextView);

        // Each tap reports only the first missing field, in the order name, description, start
        // date, end date, then sites; filling one reveals the next.
        click(post);
        assertEquals(form.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.titleEditText)).setText("Cleanest desk");
        click(post);
        assertEquals(form.getString(R.string.description_required), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.descriptionEditText)).setText("Show your desk at the end of the day.");
        click(post);
        assertEquals(form.getString(R.string.start_date_required), ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.startDateTextView, LocalDate.now());
        click(post);
        assertEquals(form.getString(R.string.end_date_required), ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.endDateTextView, LocalDate.now().plusDays(3));
        click(post);
        // With no site checked, the last refusal is the no_llama_selected string and the form
        // stays open.
        assertEquals(form.getString(R.string.no_llama_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The saving overlay goes again, so the form can be mended.
        assertTrue(form.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void createdMissionWithAnImageIsSentAndAppearsInTheList() throws Exception {
        MissionsHostFragmentImpl host = openMissions("demo", "demo1234");
        // The host's floating action button starts the form from the main activity.
        click(host.requireView().findViewById(R.id.shareFloatingActionImageView));
        EditMissionActivity form = Robolectric.buildActivity(EditMissionActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        RecyclerView sites = form.findViewById(R.id.sitesRecyclerView);
        // Two sites must be loaded, and the list is laid out so the row to check exists.
        TestSupport.await(() -> sites.getAdapter().getItemCount() == 2);
        sites.layout(0, 0, 1080, 1920);

        ((EditText) form.findViewById(R.id.titleEditText)).setText("Recycling champions");
        ((EditText) form.findViewById(R.id.descriptionEditText)).setText("Sort the waste right for a week.");
        pickDate(form, R.id.startDateTextView, LocalDate.now());
        pickDate(form, R.id.endDateTextView, LocalDate.now().plusDays(7));
        click(checkBox(sites, "Copenhagen HQ"));
        pickImage(form);
        click(form.findViewById(R.id.forwardActionTextView));

        TestSupport.await(form::isFinishing);
        // Pausing and resuming the main screen is expected to reload the list, bringing the new
        // mission in.
        main.pause().resume();
        TestSupport.await(() -> names(host, Event.Status.ACTIVE).contains("Recycling champions"));
        MissionDetailsActivityImpl details = openDetails(host, Event.Status.ACTIVE, "Recycling champions");
        TestSupport.await(() -> text(details, R.id.missionDetailsSite).equals("Copenhagen HQ"));
        // An image URL on the loaded mission shows the picked image was sent with it.
        assertNotNull(((EventDetailViewModel) details.viewModel).eventView.getValue().getImageUrl());
    }

    @Test
    public void editFillsTheFormFromTheServerAndSavesTheChange() {
        Intent intent = TestSupport.logIn("demo", "demo1234");
        long id = createMission("Mission to edit");
        MissionDetailsActivityImpl details = openDetails(openMissions(intent), Event.Status.ACTIVE, "Mission to edit");
        // Waits for the edit action to be shown before tapping it.
        TestSupport.await(() -> details.findViewById(R.id.forwardActionTextView).getVisibility() == View.VISIBLE);

        click(details.findViewById(R.id.forwardActionTextView));
        EditMissionActivity form = Robolectric.buildActivity(EditMissionActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        EditText title = form.findViewById(R.id.titleEditText);
        // The form is filled from the server asynchronously, so the title is polled; points read
        // 20 because createMission sent that value, and the site list is hidden when editing.
        TestSupport.await(() -> "Mission to edit".contentEquals(title.getText()));
        assertEquals("Made by a test", ((EditText) form.findViewById(R.id.descriptionEditText)).getText().toString());
        assertEquals("20", text(form, R.id.pointsTextView));
        assertEquals(View.GONE, form.findViewById(R.id.sitesRecyclerView).getVisibility());

        title.setText("Mission edited");
        click(form.findViewById(R.id.forwardActionTextView));

        TestSupport.await(form::isFinishing);
        // The change is checked by fetching the mission back from the server, not from the screen.
        assertEquals("Mission edited", ((MissionWithSite) ((DataResponse<?>) call(api().getEvent(id))).data).name);
    }

    @Test
    public void setWinnersSendsThePickedPostsAndAnEmptyPickShowsTheError() {
        Intent intent = TestSupport.logIn("demo", "demo1234");
        long id = createMission("Mission with entries");
        // One post is saved against the mission, so there is an entry to pick as winner.
        call(api().save(new BaseModel().setText("My entry").withEventId(id)));
        MissionDetailsActivityImpl details = openDetails(openMissions(intent), Event.Status.ACTIVE, "Mission with entries");
        TestSupport.await(() -> details.findViewById(R.id.setWinnersTextView).getVisibility() == View.VISIBLE);

        click(details.findViewById(R.id.setWinnersTextView));
        SetWinnersActivity winners = Robolectric.buildActivity(SetWinnersActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView posts = winners.findViewById(R.id.recyclerView);
        TestSupport.await(() -> posts.getAdapter().getItemCount() == 1);
        // Sending with nothing picked only shows an error toast.
        click(winners.findViewById(R.id.forwardActionTextView));
        assertEquals(winners.getString(R.string.set_winners_none_selected), ShadowToast.getTextOfLatestToast());

        // Laid out so the single post's row exists to be tapped.
        posts.layout(0, 0, 1080, 1920);
        click(posts.getChildAt(0));
        click(winners.findViewById(R.id.forwardActionTextView));
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        TestSupport.await(winners::isFinishing);
        // Setting winners is confirmed through a dialog, after which the server reports the
        // mission's view status as closed.
        assertEquals("closed", ((MissionWithSite) ((DataResponse<?>) call(api().getEvent(id))).data).viewStatus);
    }

    @Test
    public void scrollingOnLoadsTheOlderPages() {
        Intent intent = TestSupport.logIn("anna", "anna1234");
        // 25 missions for site 3, each ended ten days ago, so all fall in the finished tab; number
        // 25 is the newest and number 1 the oldest, which must only show up after older pages
        // load.
        for (int i = 1; i <= 25; i++) {
            createMission("Warehouse mission " + i, 3, LocalDate.now().minusDays(20), LocalDate.now().minusDays(10));
        }
        // As on a fresh install: no list cached by earlier tests, whose paging would race the refresh.
        Realm realm = Realm.getDefaultInstance();
        // Emptying the cached missions feed inside a transaction makes the host load from the
        // server from the first page.
        realm.executeTransaction(store -> new FileRepository(store).getFeeds().getMissionsFeed().clear());
        realm.close();
        MissionsHostFragmentImpl host = openMissions(intent);

        TestSupport.await(() -> names(host, Event.Status.FINISHED).contains("Warehouse mission 25"));
        assertFalse(names(host, Event.Status.FINISHED).contains("Warehouse mission 1"));
        TestSupport.await(() -> {
            RecyclerView list = page(host, Event.Status.FINISHED);
            // Each poll scrolls far down so the list reaches its end and loads the next page; the
            // wait ends once the oldest mission is listed.
            list.scrollBy(0, 100_000);
            return names(host, Event.Status.FINISHED).contains("Warehouse mission 1");
        });
    }

    @Test
    public void anEmployeeGetsNoMissionActions() {
        MissionsHostFragmentImpl host = openMissions("lars", "lars1234");
        MissionDetailsActivityImpl details = openDetails(host, Event.Status.FINISHED, "Tidy workspace week");

        TestSupport.await(() -> text(details, R.id.missionDetailsName).equals("Tidy workspace week"));
        // For the employee account the set-winners and delete actions are gone and the edit action
        // is not shown.
        assertEquals(View.GONE, details.findViewById(R.id.setWinnersTextView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.missionDetailsDelete).getVisibility());
        assertFalse(details.findViewById(R.id.forwardActionTextView).isShown());
    }

    @Test
    public void aSingleSiteIsCheckedForYouAndTheServersRefusalIsShown() {
        TestSupport.logIn("lars", "lars1234");
        EditMissionActivity form = Robolectric.buildActivity(EditMissionActivity.class,
                EditMissionActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView sites = form.findViewById(R.id.sitesRecyclerView);
        // This account has a single site, and the form checks it by itself.
        TestSupport.await(() -> sites.getAdapter().getItemCount() == 1);
        sites.layout(0, 0, 1080, 1920);
        assertTrue(((CheckBox) checkBox(sites, "Aarhus Office")).isChecked());

        ((EditText) form.findViewById(R.id.titleEditText)).setText("Lunch walk");
        ((EditText) form.findViewById(R.id.descriptionEditText)).setText("Walk at lunch every day.");
        pickDate(form, R.id.startDateTextView, LocalDate.now());
        pickDate(form, R.id.endDateTextView, LocalDate.now().plusDays(1));
        click(form.findViewById(R.id.forwardActionTextView));

        // The server refuses the save, and the form stays open with no saving overlay left, so it
        // can still be changed.
        TestSupport.await(() -> "Only an admin or a moderator can manage missions".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertTrue(form.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void pointsStayWithinOneTo2000() {
        TestSupport.logIn("demo", "demo1234");
        EditMissionActivity form = Robolectric.buildActivity(EditMissionActivity.class,
                EditMissionActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A new form starts at 10 points.
        assertEquals("10", text(form, R.id.pointsTextView));

        // Each pair is typed, then kept: 5000 is capped at 2000, 0 is raised to 1, and 150 stays
        // as it is.
        for (String[] typedAndKept : new String[][]{{"5000", "2000"}, {"0", "1"}, {"150", "150"}}) {
            click(form.findViewById(R.id.pointsTextView));
            // The points dialog's input is found by walking its view tree for the first EditText.
            editText(latestDialog().getWindow().getDecorView()).setText(typedAndKept[0]);
            click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(typedAndKept[1], text(form, R.id.pointsTextView));
        }
    }
}
