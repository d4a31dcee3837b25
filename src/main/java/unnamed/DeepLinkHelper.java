package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

/**
 * Reads the app's notification broadcasts. Such an intent carries EXTRA_PAYLOAD, a JSON object
 * {"type": share type name, "link": optional link, "data": the object it is about}, and may carry
 * EXTRA_CONTENT_INTENT, the Intent that opens what the notification is about.
 */
public class DeepLinkHelper {

    public static final String EXTRA_PAYLOAD = "dk.torvador.app.extra.PAYLOAD";
    public static final String EXTRA_CONTENT_INTENT = "dk.torvador.app.extra.CONTENT_INTENT";
    public static final String EXTRA_HANDLED = "dk.torvador.app.extra.HANDLED";

    protected DeepLinkHelper() {
    }

    public enum ShareType {
        LEVEL_NEW, ACHIEVEMENT, MESSAGE_NEW;

        /** The type with this name, or null for an unknown one. */
        public static ShareType of(String name) {
            for (ShareType type : values()) {
                if (type.name().equals(name)) return type;
            }
            return null;
        }
    }

    public static final class RouteResult {
        /** The payload is a level, an achievement or a link to share in a dialog. */
        public boolean shouldShare;
        public String link;
        /** A known type that the screen itself may act on. */
        public boolean needsHandling;
        public ShareType type;
    }

    /**
     * Null when the intent has no payload, or when it was already handled and includeHandled is
     * false.
     */
    public static RouteResult route(Activity activity, Gson gson, Intent intent, boolean includeHandled) {
        final String payload = getPayload(intent);
        if (payload == null || (!includeHandled && intent.getBooleanExtra(EXTRA_HANDLED, false))) return null;
        final ShareModel model = gson.fromJson(payload, ShareModel.class);
        final RouteResult result = new RouteResult();
        result.type = ShareType.of(model.type);
        result.link = model.link;
        result.shouldShare = result.type == ShareType.LEVEL_NEW || result.type == ShareType.ACHIEVEMENT || model.link != null;
        result.needsHandling = result.type != null && !result.shouldShare;
        return result;
    }

    /** The payload JSON of a notification intent. */
    public static String getPayload(Intent intent) {
        return intent.getStringExtra(EXTRA_PAYLOAD);
    }

    public static void markHandled(Intent intent) {
        intent.putExtra(EXTRA_HANDLED, true);
    }
}
