/*
 * Callback pair that reports success or failure, with no data passed.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess();
    void onFailure();
}
