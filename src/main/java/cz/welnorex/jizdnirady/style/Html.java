package cz.welnorex.jizdnirady.style;

import android.text.Editable;
import android.text.Html.ImageGetter;
import android.text.Spanned;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Turns HTML into styled text, the tags the platform's Html knows plus those a tag handler takes.
 */
public class Html {

    /**
     * Takes tags the converter does not know itself (and every span); true when it handled one.
     */
    public interface TagHandler {
        boolean handleStartTag(String tag, Attributes attributes, Editable output, XMLReader xmlReader);

        boolean handleEndTag(String tag, Editable output, XMLReader xmlReader);
    }

    /** The styled text of source, without images or extra tags. */
    public static Spanned fromHtml(String source) {
        return fromHtml(source, null, null);
    }

    /** The styled text of source; img tags go to imageGetter, unknown tags to tagHandler. */
    public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler) {
        Parser parser = new Parser();
        try {
            parser.setProperty(Parser.schemaProperty, HtmlParser.getSchema());
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // The TagSoup parser knows its own schema property.
            throw new RuntimeException(e);
        }
        return new HtmlToSpannedConverter(source, imageGetter, tagHandler, parser).convert();
    }

    static class HtmlParser {

        /**
         * Every caller of getSchema gets this same shared instance.
         */
        private static final HTMLSchema schema = new HTMLSchema();

        private HtmlParser() {
        }

        public static HTMLSchema getSchema() {
            return schema;
        }

    }
}
