package unnamed;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells whether a text in the given language can be translated into the device language.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    public static boolean isTranslatable(String lang) {
        return !TextUtils.isEmpty(lang) && !lang.equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
}
