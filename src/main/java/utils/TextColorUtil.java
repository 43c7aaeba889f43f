package utils;

/**
 * Colours of the texts the offline data carries for the journey rows.
 */
public class TextColorUtil {

    /**
     * The class descriptions' markup for the light theme: the markers around the colours that
     * the dark theme replaces ("/*dynamic-...*&#47;") are dropped, and the colours written in the
     * text stay.
     */
    public static String toDisplayText(String html) {
        return html.replaceAll("/\\*dynamic-[a-z-]+\\*/", "");
    }
}
