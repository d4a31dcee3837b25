package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.function.Consumer;

/**
 * Permission checks.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** What the app needs to read the user's images. */
    public static String[] imagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Runs granted when the app holds the permissions. Otherwise it asks for them, after the
     * screen's rationale where the system advises one: explain gets the request to proceed with.
     */
    public static void request(Activity activity, String[] permissions, int requestCode, Runnable granted,
                               Consumer<Runnable> explain) {
        Runnable ask = () -> ActivityCompat.requestPermissions(activity, permissions, requestCode);
        if (hasPermissions(activity, permissions)) {
            granted.run();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
            explain.accept(ask);
        } else {
            ask.run();
        }
    }
}
