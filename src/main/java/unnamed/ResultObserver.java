package unnamed;

import androidx.lifecycle.Observer;

/**
 * Observer of a success flag; null values are skipped.
 */
public abstract class ResultObserver implements Observer<Boolean> {

    @Override
    public final void onChanged(Boolean value) {
        if (value != null) {
            onResult(value);
        }
    }

    public abstract void onResult(boolean success);
}
