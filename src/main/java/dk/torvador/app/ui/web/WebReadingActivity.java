/*
 * Shows a toolbar screen whose body is HTML loaded into an AdvancedWebView. The title and HTML
 * come from the launching Intent, either as a string resource id or, when that id is 0, as a plain
 * string extra. A custom WebViewClient intercepts every link: mailto: and tel: links go to other
 * apps, res: links reload the page from getDefaultPageResId, and all others load in the same view.
 * The lifecycle overrides forward pause, resume, activity results and destruction to the web view,
 * and back navigation steps through the web view's history before closing the screen.
 */
package dk.torvador.app.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;

import im.delight.android.webview.AdvancedWebView;

import unnamed.KeyFactory;

public class WebReadingActivity extends AbstractToolbarActivity implements AdvancedWebView.Listener {
    private static final String EXTRA_TITLE_RESOURCE = KeyFactory.buildKey("WebReadingActivity", "TITLE_RESOURCE");
    private static final String EXTRA_STRING_RESOURCE = KeyFactory.buildKey("WebReadingActivity", "STRING_RESOURCE");
    private static final String EXTRA_TITLE = KeyFactory.buildKey("WebReadingActivity", "TITLE");
    private static final String EXTRA_STRING = KeyFactory.buildKey("WebReadingActivity", "STRING");

    public static int getDefaultPageResId() {
        return 0;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_web_reading;
    }

    @BindView(R.id.advancedWebView)
    AdvancedWebView advancedWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        advancedWebView.setListener(this, this);
        // Both shouldOverrideUrlLoading overloads apply the same rules: the String form serves
        // platform versions before API 24, and the WebResourceRequest form serves API 24 on. Every
        // branch returns true, so the WebView never loads a link on its own.
        advancedWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("mailto:")) {
                    openElsewhere(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("tel:")) {
                    openElsewhere(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else if (url.startsWith("res:")) {
                    // res: links do not load their URL; they replace the view's content with the
                    // HTML string from getDefaultPageResId.
                    advancedWebView.loadHtml(getString(getDefaultPageResId()), "utf-8");
                } else {
                    // Any other scheme, such as http or https, is loaded explicitly in this same
                    // view rather than handed to a browser.
                    webView.loadUrl(url);
                }

                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                Uri url = request.getUrl();

                if (url.toString().startsWith("mailto:")) {
                    openElsewhere(new Intent(Intent.ACTION_SENDTO, url));
                } else if (url.toString().startsWith("tel:")) {
                    openElsewhere(new Intent(Intent.ACTION_DIAL, url));
                } else if (url.toString().startsWith("res:")) {
                    advancedWebView.loadHtml(getString(getDefaultPageResId()), "utf-8");
                } else {
                    webView.loadUrl(url.toString());
                }

                return true;
            }
        });
        advancedWebView.loadHtml(html, "utf-8");
    }

    /**
     * Hands a mailto: or tel: link to another app. A device with no app for it (no dialer, no mail
     * app) leaves the page as it is.
     */
    private void openElsewhere(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded after the parent's handling so the web view's own processing of activity
        // results also runs.
        advancedWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // The web view is paused before the activity and resumed after it, mirroring the
        // activity's own order of teardown and setup.
        advancedWebView.onPause();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        advancedWebView.onResume();
    }

    @Override
    public void onDestroy() {
        // Detaches the web view from its parent and clears its children before destroy(). Each
        // step is wrapped, so a missing parent or another failure still lets destroy() and
        // super.onDestroy() run.
        AdvancedWebView webView = advancedWebView;
        try {
            ((ViewGroup) webView.getParent()).removeView(webView);
        } catch (Exception ignored) {
        }
        try {
            webView.removeAllViews();
        } catch (Exception ignored) {
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AdvancedWebView webView = advancedWebView;
        // Example: after following two links, back returns twice through the web view's history,
        // and only the third press closes the activity.
        boolean canGoBack = webView.canGoBack();

        if (canGoBack) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackwardActionClick(View view) {
        //noinspection RestrictedApi
        super.onBackwardActionClick(view);
        onBackPressed();
    }

}
