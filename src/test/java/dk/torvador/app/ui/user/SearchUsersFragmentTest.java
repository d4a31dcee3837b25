/*
 * One Robolectric test of the People drawer item. It waits until the list shows two known users.
 * It then types a search term, waits for the user who doesn't match to drop out, clicks the
 * remaining user's row and checks that a profile screen is started.
 */
package dk.torvador.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.app.ui.profile.ProfileActivityImpl;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchUsersFragmentTest {

    private static ArrayList<View> shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the search text, ignoring case, so a
        // longer row text still counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void thePeopleItemListsUsersFindsThemByNameAndOpensAProfile() {
        MainActivityImpl main = TestSupport.openDrawerItem("demo", "demo1234", "People");
        SearchUsersFragment people = (SearchUsersFragment) main.getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout);
        TestSupport.await(() -> !shown(people.recyclerView, "Lars Holm").isEmpty() && !shown(people.recyclerView, "Anna Berg").isEmpty());

        ((EditText) people.getView().findViewById(R.id.editText)).setText("berg");
        TestSupport.await(() -> shown(people.recyclerView, "Lars Holm").isEmpty());
        View anna = shown(people.recyclerView, "Anna Berg").get(0);
        while (!anna.isClickable()) anna = (View) anna.getParent();
        anna.performClick();

        assertEquals(ProfileActivityImpl.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
