package cz.welnorex.jizdnirady.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Contexts whose resources speak a chosen language. */
public abstract class LocaleUtils {

    /** A context over base whose configuration has the locale of the language tag. */
    public static Context wrapContext(Context base, String languageTag) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(languageTag));
        return base.createConfigurationContext(config);
    }
}
