package text;

/** text.StringUtils under the name the result views use. */
public abstract class StringHelper extends StringUtils {

    public static StringBuilder builder(String text, String suffix) {
        return builderOf(text, suffix);
    }
}
