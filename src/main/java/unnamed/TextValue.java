package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * A form text held by a view model. Only writes made with notify reach observeChanges, so text the
 * screen types in is not sent back to the screen.
 */
public final class TextValue<T> {

    private final MutableLiveData<T> changes = new MutableLiveData<>();
    private T text;

    public T getText() {
        return text;
    }

    public void setText(boolean notify, T text) {
        this.text = text;
        if (notify) {
            changes.setValue(text);
        }
    }

    public void update(boolean notify, T text) {
        setText(notify, text);
    }

    public void observeChanges(LifecycleOwner owner, Observer<T> observer) {
        changes.observe(owner, observer);
    }
}
