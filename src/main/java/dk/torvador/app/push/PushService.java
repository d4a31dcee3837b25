package dk.torvador.app.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dk.torvador.app.R;
import dk.torvador.app.ui.main.HostActivity;

import java.util.Map;

import unnamed.AppComponent;
import unnamed.DeepLinkHelper;
import unnamed.NavigationDescriptor;
import unnamed.Push;

/**
 * Receives this device's push token and its push messages. The token is kept for the device
 * registration. A message is offered to the open screen as an ordered broadcast; when no screen
 * handles it, it is shown as a system notification.
 */
public class PushService extends FirebaseMessagingService {

    public static final String ACTION_NOTIFICATION = "dk.torvador.shareatissstandalone.NOTIFICATION_BROADCAST_HANDLER";
    private static final String CHANNEL_ID = "push";

    @Override
    public void onNewToken(String token) {
        ((AppComponent) getApplication()).preferences.put("last_firebase_token", token);
    }

    /**
     * The message's data holds "type", an optional "link", an optional "data" JSON text, and the
     * "title" and "body" of the system notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        final Map<String, String> data = message.getData();
        JsonObject payload = new JsonObject();
        payload.addProperty("type", data.get("type"));
        payload.addProperty("link", data.get("link"));
        if (data.get("data") != null) {
            payload.add("data", JsonParser.parseString(data.get("data")));
        }
        final Intent intent = new Intent(ACTION_NOTIFICATION)
                .setPackage(getPackageName())
                .putExtra(DeepLinkHelper.EXTRA_PAYLOAD, payload.toString());
        // A screen that handles the message sets RESULT_CANCELED; RESULT_OK is left when none did.
        sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                if (getResultCode() == Activity.RESULT_OK) {
                    showNotification(context, data.get("type"), data.get("title"), data.get("body"), intent);
                }
            }
        }, null, Activity.RESULT_OK, null, null);
    }

    private static void showNotification(Context context, String type, String title, String body, Intent payload) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A scoreboard message opens the scoreboard with the message's data; others open the app.
        Intent open = Push.Name.LEADERBOARD.name().equals(type)
                ? HostActivity.createIntentWithBundle(context, NavigationDescriptor.SHAREBOARD, payload.getExtras())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            open.putExtras(payload);
        }
        PendingIntent contentIntent = open == null ? null
                : PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_settings_notifications)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
