package text;

/**
 * Small string-building steps that the data classes call.
 */
public class StringUtils {

    public static String concat(String a, String b) {
        return a + b;
    }

    /** a, then item, then the separator: list texts are built this way and the last separator cut off. */
    public static String join(String a, String item, String separator) {
        return a + item + separator;
    }

    /** A builder holding text and then suffix, for more to be appended. */
    public static StringBuilder builderOf(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    /** Appends value and then suffix, and returns the whole text. */
    public static String appendAndToString(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** Appends value and then suffix, and returns the whole text. */
    public static String appendIntAndToString(StringBuilder sb, int value, char suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** Appends value and then suffix, and returns the whole text (for example " (±" 25 " m)"). */
    public static String appendWithSuffix(StringBuilder sb, String suffix, int value) {
        return sb.append(value).append(suffix).toString();
    }

    /** The text with the prefix in front. */
    public static String withPrefix(String prefix, String text) {
        return prefix + text;
    }
}
