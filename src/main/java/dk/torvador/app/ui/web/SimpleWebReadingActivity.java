/*
 * Shows a screen with a toolbar title and a block of HTML rendered by an HtmlTextView, both taken
 * from the launching Intent. createIntent passes string resource ids, and onCreate resolves each
 * one with getString. An id of 0, or a missing extra, makes onCreate read a plain string extra
 * under the matching key instead. The toolbar's back action is routed to onBackPressed.
 */
package dk.torvador.app.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import unnamed.KeyFactory;

public class SimpleWebReadingActivity extends AbstractToolbarActivity {
    private static final String EXTRA_TITLE_RESOURCE = KeyFactory.buildKey("SimpleWebReadingActivity", "TITLE_RESOURCE");
    private static final String EXTRA_STRING_RESOURCE = KeyFactory.buildKey("SimpleWebReadingActivity", "STRING_RESOURCE");
    private static final String EXTRA_TITLE = KeyFactory.buildKey("SimpleWebReadingActivity", "TITLE");
    private static final String EXTRA_STRING = KeyFactory.buildKey("SimpleWebReadingActivity", "STRING");

    public static Intent createIntent(Context context, int titleResId, int stringResId) {
        Intent intent = new Intent(context, SimpleWebReadingActivity.class);
        intent.putExtra(EXTRA_TITLE_RESOURCE, titleResId);
        intent.putExtra(EXTRA_STRING_RESOURCE, stringResId);

        return intent;
    }

    @BindView(R.id.htmlTextView)
    HtmlTextView htmlTextView;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_simple_web_reading;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIntExtra defaults to 0, so an Intent without the resource extra falls through to the
        // string extras below.
        int titleId = getIntent().getIntExtra(EXTRA_TITLE_RESOURCE, 0);
        int stringId = getIntent().getIntExtra(EXTRA_STRING_RESOURCE, 0);

        String title = titleId != 0
                ? getString(titleId)
                : getIntent().getStringExtra(EXTRA_TITLE);

        String html = stringId != 0
                ? getString(stringId)
                : getIntent().getStringExtra(EXTRA_STRING);

        setToolbarTitle(title);
        configureBackwardDefault();
        htmlTextView.setHtml(html);
    }

    @Override
    public void onBackwardActionClick(View view) {
        //noinspection RestrictedApi
        super.onBackwardActionClick(view);
        // After the parent has handled the toolbar back button, this leaves the screen the same
        // way the system back key does.
        onBackPressed();
    }
}
