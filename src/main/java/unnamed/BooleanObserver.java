package unnamed;

import androidx.lifecycle.Observer;

/**
 * An Observer of Boolean values that hands subclasses a primitive; null counts as false.
 */
public abstract class BooleanObserver implements Observer<Boolean> {

    @Override
    public final void onChanged(Boolean value) {
        onChanged(value != null && value);
    }

    public abstract void onChanged(boolean value);
}
