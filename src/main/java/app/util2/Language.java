/*
 * Maps a setting code to a language code: 0 follows the device locale, giving "cs" for Czech or
 * Slovak and "en" otherwise; 1 gives "cs"; any other value gives "en".
 */
package app.util2;

import java.util.Locale;

public abstract class Language {
    public static String languageCode(int i) {
        if (i == 0) {
            String upperCase = Locale.getDefault().getLanguage().toUpperCase();
            return (upperCase.startsWith("CS") || upperCase.startsWith("SK")) ? "cs" : "en";
        }
        if (i == 1) {
            return "cs";
        }
        return "en";
    }
}
