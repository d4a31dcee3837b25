/*
 * One Robolectric test of WebReadingActivity. The activity is started with a title and some HTML
 * under keys built by KeyFactory. The test then checks the toolbar and the loaded HTML. It drives
 * the page's WebViewClient with mail, phone and web links, with and without apps that can handle
 * them. Last, it presses back against a history entered by hand.
 */
package dk.torvador.app.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dk.torvador.app.R;

import im.delight.android.webview.AdvancedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.KeyFactory;

@RunWith(RobolectricTestRunner.class)
public class WebReadingTest {

    @Test
    public void pageShowsAndItsLinksGoToTheSystemOrLoadInPlace() {
        String html = "<p>Write to <a href=\"mailto:help@example.com\">us</a> or call <a href=\"tel:+4512345678\">us</a>.</p>";
        // The extras' keys come from KeyFactory.buildKey with the activity's name and a field
        // name. The test uses the same calls, so its keys match the ones the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebReadingActivity.class)
                .putExtra(KeyFactory.buildKey("WebReadingActivity", "TITLE"), "Help")
                .putExtra(KeyFactory.buildKey("WebReadingActivity", "STRING"), html);
        WebReadingActivity page = Robolectric.buildActivity(WebReadingActivity.class, intent).setup().get();
        AdvancedWebView web = page.findViewById(R.id.advancedWebView);
        assertEquals("Help", ((TextView) page.findViewById(R.id.toolbarTitleTextView)).getText().toString());
        // The HTML reaches loadDataWithBaseURL unchanged.
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

        WebViewClient links = shadowOf(web).getWebViewClient();
        links.shouldOverrideUrlLoading(web, "mailto:help@example.com");
        // A mailto link becomes an ACTION_SENDTO intent, and a tel link becomes ACTION_DIAL.
        // Neither is loaded in the WebView.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());
        links.shouldOverrideUrlLoading(web, "tel:+4512345678");
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        // On a device with no mail app or dialer, such a link leaves the page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        links.shouldOverrideUrlLoading(web, "mailto:help@example.com");
        links.shouldOverrideUrlLoading(web, "tel:+4512345678");
        assertFalse(page.isFinishing());
        links.shouldOverrideUrlLoading(web, "http://127.0.0.1/help");
        // A web link is loaded in the same WebView instead of leaving the app.
        assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView keeps no history of its own: the two pages shown are entered here.
        shadowOf(web).pushEntryToHistory("about:blank");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/help");
        // With two entries, the first back press calls goBack once and keeps the page open. The
        // shadow drops an entry on goBack, so the second press finds nothing to go back to and
        // finishes the activity.
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
