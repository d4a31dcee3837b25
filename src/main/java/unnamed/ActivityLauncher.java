package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens what a notification intent points at (its DeepLinkHelper.EXTRA_CONTENT_INTENT).
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        final Intent content = intent.getParcelableExtra(DeepLinkHelper.EXTRA_CONTENT_INTENT);
        if (content != null) activity.startActivity(content);
    }
}
