package utils;

import app.util2.Language;

/** The language setting (0 = the system's, 1 = Czech, other = English) as a language tag. */
public abstract class LanguageUtils {

    public static String toLanguageTag(int languageSetting) {
        return Language.languageCode(languageSetting);
    }
}
