/*
 * Steps through the string resources in PAGES with one button. The current index is kept in page
 * and saved across recreation under the key "page". On the last page the button label changes, and
 * a tap finishes the activity.
 */
package dk.torvador.app.ui.intro;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dk.torvador.app.R;

/**
 * The first-run tour: a few pages of text, stepped through with one button; the last page's
 * button closes the tour.
 */
public class IntroActivityImpl extends AppCompatActivity {

    /**
     * The pages in showing order. The page count and the last-page check both come from this
     * array's length.
     */
    private static final int[] PAGES = {R.string.intro_page_missions, R.string.intro_page_posts, R.string.intro_page_points};

    /**
     * Index into PAGES, from 0 to PAGES.length - 1; showPage is the only place that sets it.
     */
    private int page;
    private TextView introTextView;
    private Button introNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        introTextView = findViewById(R.id.introTextView);
        introNextButton = findViewById(R.id.introNextButton);
        introNextButton.setOnClickListener(v -> next());
        // A fresh start shows page 0. A recreated activity goes back to the saved page.
        showPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "page" key that onCreate reads.
        outState.putInt("page", page);
    }

    private void next() {
        // With three pages, index 2 is the last, so that tap finishes instead of moving on.
        if (page == PAGES.length - 1) {
            finish();
        } else {
            showPage(page + 1);
        }
    }

    private void showPage(int page) {
        this.page = page;
        introTextView.setText(PAGES[page]);
        // Example: pages 0 and 1 show the next label, and page 2 shows the done label.
        introNextButton.setText(page == PAGES.length - 1 ? R.string.intro_done : R.string.intro_next);
    }
}
