package app.util;

import android.text.TextUtils;

import java.text.Normalizer;

/** Text helpers shared by the screens (TextHelper adds the app-specific ones). */
public abstract class BaseHelper {

    /** The text without diacritics: "Žďár" gives "Zdar". */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** The text trimmed, with its first letter in upper case, for labels from the server. */
    public static String formatText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        return trimmed.substring(0, 1).toUpperCase() + trimmed.substring(1);
    }

    /** A name from the server as shown in the app's lists: same form as formatText. */
    public static String localize(String text) {
        return formatText(text);
    }

    /** The text of an SMS: without diacritics, so a message fits the plain SMS alphabet. */
    public static String toSmsBody(String text) {
        return normalizeText(text);
    }
}
