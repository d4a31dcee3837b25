package unnamed;

import androidx.lifecycle.MutableLiveData;

/**
 * The app's name for a MutableLiveData.
 */
public class LiveDataValue<T> extends MutableLiveData<T> {
}
