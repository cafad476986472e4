package app.i18n;

import android.app.Activity;

import java.util.Locale;

import mark.via.R;

/**
 * The languages the user can choose for the browser.
 */
public class LocaleCatalog {

    private static final String[] TAGS = {"", "en", "de", "es", "fr", "it", "ja", "ko", "pt", "ru", "zh-CN", "zh-TW"};

    private static final LocaleCatalog INSTANCE = new LocaleCatalog();

    public static LocaleCatalog getInstance() {
        return INSTANCE;
    }

    /** [0] the language tags ("" = the system's language), [1] their names, each in its own language. */
    public String[][] getLanguages(Activity activity) {
        String[] names = new String[TAGS.length];
        names[0] = activity.getString(R.string.system_language);
        for (int i = 1; i < TAGS.length; i++) {
            Locale locale = Locale.forLanguageTag(TAGS[i]);
            names[i] = locale.getDisplayName(locale);
        }
        return new String[][]{TAGS.clone(), names};
    }
}
