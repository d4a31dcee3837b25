package unnamed;

/**
 * Hears how a permission request ended.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();

    void onPermissionDismissed();
}
