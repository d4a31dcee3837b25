// Stand-in for AdvancedWebView (im.delight.android.webview), which is not served: a WebView with the members the app calls.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that loads HTML text and reports page starts and ends to its listener. The client set
 * by the app handles the links; this view wraps it to report to the listener as well.
 */
public class AdvancedWebView extends WebView {

    /** The page callbacks; each does nothing unless the listener overrides it. */
    public interface Listener {
        default void onPageStarted(String url, Bitmap favicon) {
        }

        default void onPageFinished(String url) {
        }
    }

    private Listener listener;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /** Shows html as a page, with relative links resolved against baseUrl. */
    public void loadHtml(String html, String baseUrl) {
        loadDataWithBaseURL(baseUrl, html == null ? "" : html, "text/html", "utf-8", null);
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
                if (listener != null) listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                if (listener != null) listener.onPageFinished(url);
            }
        });
    }

    /** This view opens no file chooser, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
