package unnamed;

/** The answer to a yes/no question. */
public interface ConfirmCallback {
    void onConfirmed();

    void onCancelled();
}
