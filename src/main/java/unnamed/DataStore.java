package unnamed;

import android.content.SharedPreferences;

/**
 * The settings store as the screens reach it; one store with SettingsRepository.
 */
public final class DataStore extends SettingsRepository {

    public DataStore(SharedPreferences preferences) {
        super(preferences);
    }

    public final long readId(String key) {
        return getLong(key);
    }
}
