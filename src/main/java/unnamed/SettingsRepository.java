package unnamed;

import android.content.SharedPreferences;

/**
 * The app's key-value settings (auth token, own id, flags) over SharedPreferences. Numbers are
 * read back whatever width they were stored with, so a long "own_id" also reads with getInt.
 */
public class SettingsRepository {

    private final SharedPreferences preferences;

    public SettingsRepository(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public final boolean contains(String key) {
        return preferences.contains(key);
    }

    public final void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public final void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public final void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public final void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public final String getString(String key) {
        Object value = preferences.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 0 when the key is not set.
     */
    public final long getLong(String key) {
        Object value = preferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public final int getInt(String key) {
        return (int) getLong(key);
    }
}
