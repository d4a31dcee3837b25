package unnamed;

/**
 * A value that only tells a step has finished.
 */
public final class CompletionEvent {

    public static final CompletionEvent INSTANCE = new CompletionEvent();

    private CompletionEvent() {
    }
}
