/*
 * Returns a context whose resources use the given locale.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context that uses the given locale.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static Context updateLocale(Context context, Locale locale) {
        // This also changes the process-wide default, so Locale.getDefault() and default-locale
        // formatting elsewhere follow it.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
