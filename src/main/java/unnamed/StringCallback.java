/*
 * Callback pair: a readiness check and a method receiving one string result.
 */
package unnamed;

public interface StringCallback {
    boolean isReady();
    void onResult(String result);
}
