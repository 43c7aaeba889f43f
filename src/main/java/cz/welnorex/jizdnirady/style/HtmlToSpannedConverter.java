/*
 * Acts as the SAX ContentHandler of the given XMLReader. convert registers this object, parses the
 * source string, and the startElement, endElement and characters callbacks fill one
 * SpannableStringBuilder. At a start tag a zero-width marker object (Bold, Href, Header and the
 * like) is set at the current end of the text. At the matching end tag the last marker of that
 * kind is removed, and the real style span is set from the marker's position to the end. Tags not
 * matched here go to the optional Html.TagHandler, which writes into the same builder. After
 * parsing, paragraph spans are trimmed to line boundaries; a second convert call would append to
 * the same builder.
 */
package cz.welnorex.jizdnirady.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads HTML with the TagSoup parser and builds the styled text: paragraphs, line breaks, bold,
 * italic, sizes, font colour and face, links, quotes, headers, images; other tags go to the tag
 * handler.
 */
public class HtmlToSpannedConverter implements ContentHandler {

    /**
     * Relative text size per header level, indexed by Header level 0 to 5: h1 gets 1.5 and h6 gets
     * 1.
     */
    private static final float[] HEADER_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private final String mSource;
    private final XMLReader mReader;
    private final SpannableStringBuilder mSpannableStringBuilder;
    private final ImageGetter mImageGetter;
    private final Html.TagHandler mTagHandler;

    /**
     * The reader is used as given; convert sets this object as its content handler.
     */
    public HtmlToSpannedConverter(String source, ImageGetter imageGetter, Html.TagHandler tagHandler, XMLReader reader) {
        mSource = source;
        mSpannableStringBuilder = new SpannableStringBuilder();
        mImageGetter = imageGetter;
        mTagHandler = tagHandler;
        mReader = reader;
    }

    /**
     * Returns the builder itself, so the caller gets the very object the callbacks filled.
     */
    public Spanned convert() {
        mReader.setContentHandler(this);
        try {
            mReader.parse(new InputSource(new StringReader(mSource)));
        } catch (IOException | SAXException e) {
            // The reader works on a string and TagSoup accepts any markup.
            throw new RuntimeException(e);
        }

        // Paragraph styles must start and end at line boundaries.
        Object[] obj = mSpannableStringBuilder.getSpans(0, mSpannableStringBuilder.length(), ParagraphStyle.class);
        for (Object span : obj) {
            int start = mSpannableStringBuilder.getSpanStart(span);
            int end = mSpannableStringBuilder.getSpanEnd(span);
            // A span ending right after "\n\n" is pulled back one character to end after the first
            // newline. For example, text "ab\n\n" with a span from 0 to 4 becomes 0 to 3.
            if (end - 2 >= 0 && mSpannableStringBuilder.charAt(end - 1) == '\n' && mSpannableStringBuilder.charAt(end - 2) == '\n') {
                end--;
            }
            // A span left with no content is removed instead of being set again.
            if (end == start) {
                mSpannableStringBuilder.removeSpan(span);
            } else {
                // SPAN_PARAGRAPH replaces the earlier flags; the builder throws if such a span
                // does not start and end at a line start or at the text's end.
                mSpannableStringBuilder.setSpan(span, start, end, Spannable.SPAN_PARAGRAPH);
            }
        }
        return mSpannableStringBuilder;
    }

    /**
     * Tags are compared case-insensitively, and the first branch that matches wins.
     */
    private void handleStartTag(String tag, Attributes attributes) {
        if (tag.equalsIgnoreCase("br")) {
            // The line break is added at the end tag.
        } else if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("div")) {
            // p and div break both at start and at end: "<p>a</p><p>b</p>" gives "a\n\nb\n\n",
            // because handleP adds nothing when the text already ends in two newlines.
            handleP(mSpannableStringBuilder);
        } else if (tag.equalsIgnoreCase("strong") || tag.equalsIgnoreCase("b")) {
            start(mSpannableStringBuilder, new Bold(0));
        } else if (tag.equalsIgnoreCase("em") || tag.equalsIgnoreCase("cite") || tag.equalsIgnoreCase("dfn")
                || tag.equalsIgnoreCase("i")) {
            start(mSpannableStringBuilder, new Italic(0));
        } else if (tag.equalsIgnoreCase("big")) {
            start(mSpannableStringBuilder, new Big(0));
        } else if (tag.equalsIgnoreCase("small")) {
            start(mSpannableStringBuilder, new Small(0));
        } else if (tag.equalsIgnoreCase("font")) {
            // Attributes are read with an empty namespace. A missing attribute gives null, and
            // endFont skips null values.
            start(mSpannableStringBuilder, new Font(attributes.getValue("", "color"), attributes.getValue("", "face")));
        } else if (tag.equalsIgnoreCase("blockquote")) {
            // The quote starts on a fresh paragraph, so its QuoteSpan begins at a line start, as
            // convert's SPAN_PARAGRAPH requires.
            handleP(mSpannableStringBuilder);
            start(mSpannableStringBuilder, new Blockquote(0));
        } else if (tag.equalsIgnoreCase("tt")) {
            start(mSpannableStringBuilder, new Monospace(0));
        } else if (tag.equalsIgnoreCase("a")) {
            start(mSpannableStringBuilder, new Href(attributes.getValue("", "href")));
        } else if (tag.equalsIgnoreCase("u")) {
            start(mSpannableStringBuilder, new Underline(0));
        } else if (tag.equalsIgnoreCase("sup")) {
            start(mSpannableStringBuilder, new Super(0));
        } else if (tag.equalsIgnoreCase("sub")) {
            start(mSpannableStringBuilder, new Sub(0));
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            handleP(mSpannableStringBuilder);
            start(mSpannableStringBuilder, new Header(tag.charAt(1) - '1'));
        } else if (tag.equalsIgnoreCase("img")) {
            // The image character is inserted at once; img has no end-tag branch.
            startImg(mSpannableStringBuilder, attributes, mImageGetter);
        } else if (mTagHandler != null) {
            // The handler's boolean result is not used here.
            mTagHandler.handleStartTag(tag, attributes, mSpannableStringBuilder, mReader);
        }
    }

    private void handleEndTag(String tag) {
        if (tag.equalsIgnoreCase("br")) {
            // The newline is added only here, so a br that is reported with both a start and an
            // end yields exactly one.
            mSpannableStringBuilder.append('\n');
        } else if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("div")) {
            handleP(mSpannableStringBuilder);
        } else if (tag.equalsIgnoreCase("strong") || tag.equalsIgnoreCase("b")) {
            end(mSpannableStringBuilder, Bold.class, new StyleSpan(Typeface.BOLD));
        } else if (tag.equalsIgnoreCase("em") || tag.equalsIgnoreCase("cite") || tag.equalsIgnoreCase("dfn")
                || tag.equalsIgnoreCase("i")) {
            end(mSpannableStringBuilder, Italic.class, new StyleSpan(Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("big")) {
            // big scales the text to 1.25 and small to 0.8 of the surrounding size.
            end(mSpannableStringBuilder, Big.class, new android.text.style.RelativeSizeSpan(1.25f));
        } else if (tag.equalsIgnoreCase("small")) {
            end(mSpannableStringBuilder, Small.class, new android.text.style.RelativeSizeSpan(0.8f));
        } else if (tag.equalsIgnoreCase("font")) {
            endFont(mSpannableStringBuilder);
        } else if (tag.equalsIgnoreCase("blockquote")) {
            // Breaking before the end puts the closing newlines inside the quote span; convert
            // then trims it back by one.
            handleP(mSpannableStringBuilder);
            end(mSpannableStringBuilder, Blockquote.class, new QuoteSpan());
        } else if (tag.equalsIgnoreCase("tt")) {
            end(mSpannableStringBuilder, Monospace.class, new TypefaceSpan("monospace"));
        } else if (tag.equalsIgnoreCase("a")) {
            // The marker is read before end removes it, so its href is still available.
            Href href = (Href) getLast(mSpannableStringBuilder, Href.class);
            if (href != null && href.mHref != null) {
                end(mSpannableStringBuilder, Href.class, new URLSpan(href.mHref));
            } else {
                // An a without href still ends, with a null replacement, so its marker is removed
                // and the link styles nothing.
                end(mSpannableStringBuilder, Href.class, null);
            }
        } else if (tag.equalsIgnoreCase("u")) {
            end(mSpannableStringBuilder, Underline.class, new UnderlineSpan());
        } else if (tag.equalsIgnoreCase("sup")) {
            end(mSpannableStringBuilder, Super.class, new SuperscriptSpan());
        } else if (tag.equalsIgnoreCase("sub")) {
            end(mSpannableStringBuilder, Sub.class, new SubscriptSpan());
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            // The paragraph break comes first, so the size span also covers the header's trailing
            // newlines.
            handleP(mSpannableStringBuilder);
            Header header = (Header) getLast(mSpannableStringBuilder, Header.class);
            if (header != null) {
                // The start is read before end removes the marker, to tell whether the header
                // enclosed any text.
                int where = mSpannableStringBuilder.getSpanStart(header);
                end(mSpannableStringBuilder, Header.class, new android.text.style.RelativeSizeSpan(HEADER_SIZES[Header.getLevel(header)]));
                if (where != mSpannableStringBuilder.length()) {
                    // With a null mark, setSpanFromMark takes its start from the last
                    // RelativeSizeSpan found, and the bold span runs from there to the end.
                    setSpanFromMark(mSpannableStringBuilder, null, new StyleSpan(Typeface.BOLD));
                }
            }
        } else if (mTagHandler != null) {
            // Unknown end tags go to the handler; with no handler they are dropped, and their text
            // stays unstyled.
            mTagHandler.handleEndTag(tag, mSpannableStringBuilder, mReader);
        }
    }

    /** Ends the current line and leaves one empty line before the paragraph. */
    private static void handleP(SpannableStringBuilder text) {
        int len = text.length();
        // Trace: text ending in "x" gets "\n\n"; text ending in "x\n" gets one more "\n"; empty
        // text or text already ending in "\n\n" gets nothing. Blank lines therefore never lead the
        // text or pile up.
        if (len >= 1 && text.charAt(len - 1) == '\n') {
            if (len >= 2 && text.charAt(len - 2) == '\n') {
                return;
            }
            text.append("\n");
            return;
        }
        if (len != 0) {
            text.append("\n\n");
        }
    }

    private static Object getLast(Spanned text, Class<?> kind) {
        // The open marker of a kind is the last one set: markers nest like their tags.
        Object[] objs = text.getSpans(0, text.length(), kind);
        // null when no marker of that kind is open, for example at a stray end tag.
        return objs.length == 0 ? null : objs[objs.length - 1];
    }

    private static void start(SpannableStringBuilder text, Object mark) {
        int len = text.length();
        // SPAN_MARK_MARK keeps the zero-width marker in place as text is appended after it, so its
        // start stays where the tag opened.
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void end(SpannableStringBuilder text, Class<?> kind, Object repl) {
        Object obj = getLast(text, kind);
        // A stray end tag with no open marker changes nothing.
        if (obj == null) {
            return;
        }
        setSpanFromMark(text, obj, repl);
    }

    /** Replaces the marker mark (or, when null, spans from the last header start) by repl. */
    private static void setSpanFromMark(SpannableStringBuilder text, Object mark, Object repl) {
        int len = text.length();
        int where;
        if (mark != null) {
            where = text.getSpanStart(mark);
            text.removeSpan(mark);
        } else {
            // Bold of a header covers the same range as its size span just set.
            Object[] sizes = text.getSpans(0, len, android.text.style.RelativeSizeSpan.class);
            where = sizes.length == 0 ? len : text.getSpanStart(sizes[sizes.length - 1]);
        }
        // No span is set for null repl or for empty content, but a given marker has already been
        // removed above.
        if (repl != null && where != len) {
            text.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void startImg(SpannableStringBuilder text, Attributes attributes, ImageGetter img) {
        String src = attributes.getValue("", "src");
        // With no getter, or when it returns null, a 16 by 16 light grey square is drawn instead;
        // without bounds the ImageSpan would draw nothing.
        Drawable d = img != null ? img.getDrawable(src) : null;
        if (d == null) {
            d = new ColorDrawable(Color.LTGRAY);
            d.setBounds(0, 0, 16, 16);
        }
        int len = text.length();
        // U+FFFC, the object replacement character, carries the ImageSpan, and src is kept as the
        // span's source.
        text.append("\uFFFC");
        text.setSpan(new ImageSpan(d, src), len, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void endFont(SpannableStringBuilder text) {
        Font font = (Font) getLast(text, Font.class);
        if (font == null) {
            return;
        }
        int where = text.getSpanStart(font);
        text.removeSpan(font);
        int len = text.length();
        // An empty font element only removes its marker.
        if (where == len) {
            return;
        }
        if (font.mColor != null && !font.mColor.isEmpty()) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and colour names
                // like "red"; any other value throws.
                text.setSpan(new ForegroundColorSpan(Color.parseColor(font.mColor)), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException unknownColor) {
                // An unknown colour leaves the text in its own colour.
            }
        }
        if (font.mFace != null && !font.mFace.isEmpty()) {
            // The face is passed as a family name, for example "monospace".
            text.setSpan(new TypefaceSpan(font.mFace), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The locator, document and prefix callbacks carry nothing the converter uses.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Only the local name reaches the tag dispatch; uri and qName are not used.
        handleStartTag(localName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        handleEndTag(localName);
    }

    /** White space runs become one space, none at the start of a line. */
    @Override
    public void characters(char[] ch, int start, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Only space and '\n' count as white space here, so tabs and carriage returns are kept
            // as they are.
            char c = ch[i + start];
            if (c == ' ' || c == '\n') {
                char pred;
                int len = sb.length();
                if (len == 0) {
                    // At the start of a chunk, the previous character is the builder's last one,
                    // and an empty builder counts as '\n'. Trace: builder "a" plus chunk " \n b"
                    // appends " b", giving "a b".
                    len = mSpannableStringBuilder.length();
                    pred = len == 0 ? '\n' : mSpannableStringBuilder.charAt(len - 1);
                } else {
                    pred = sb.charAt(len - 1);
                }
                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }
        mSpannableStringBuilder.append(sb);
    }

    /**
     * Ignorable white space adds nothing to the text.
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }

    /**
     * A marker set by start at the opening tag; end finds it by its class and replaces it with the
     * real span.
     */
    static class Big {

        private Big() {
        }

        /**
         * The argument is ignored; this public constructor is the only way to create one.
         */
        public Big(int i) {
            this();
        }

    }

    /**
     * A marker of an open blockquote; handleP runs around it so that the quote's span has line
     * boundaries.
     */
    static class Blockquote {

        private Blockquote() {
        }

        /**
         * The int is unused and only delegates to the private constructor.
         */
        public Blockquote(int i) {
            this();
        }

    }

    static class Bold {

        private Bold() {
        }

        /**
         * The value passed is ignored; instances carry no state.
         */
        public Bold(int i) {
            this();
        }

    }

    /**
     * A marker that carries the raw attributes until endFont turns them into colour and face
     * spans.
     */
    static class Font {

        public String mColor;
        public String mFace;

        /**
         * Color and face are stored as given, unparsed, and may be null.
         */
        public Font(String color, String face) {
            mColor = color;
            mFace = face;
        }
    }

    /**
     * Holds level 0 for h1 up to 5 for h6, which is the index into HEADER_SIZES.
     */
    static class Header {

        private int mLevel;

        public Header(int level) {
            mLevel = level;
        }

        /**
         * Static accessor for the private level; a null header throws NullPointerException.
         */
        public static int getLevel(HtmlToSpannedConverter.Header h) {
            return h.mLevel;
        }
    }

    /**
     * A marker whose target handleEndTag reads to build the URLSpan.
     */
    static class Href {

        public String mHref;

        /**
         * The link target is kept exactly as given, including null.
         */
        public Href(String href) {
            mHref = href;
        }
    }

    static class Italic {

        private Italic() {
        }

        /**
         * The parameter is ignored; only the private constructor does anything.
         */
        public Italic(int i) {
            this();
        }

    }

    static class Monospace {

        private Monospace() {
        }

        /**
         * Its int argument has no effect; it just delegates to this().
         */
        public Monospace(int i) {
            this();
        }

    }

    static class Small {

        private Small() {
        }

        /**
         * The value is discarded; every instance is identical.
         */
        public Small(int i) {
            this();
        }

    }

    static class Sub {

        private Sub() {
        }

        /**
         * Ignores the int and calls the private no-argument constructor.
         */
        public Sub(int i) {
            this();
        }

    }

    static class Super {

        private Super() {
        }

        /**
         * The argument is unused, and the object holds no fields.
         */
        public Super(int i) {
            this();
        }

    }

    static class Underline {

        private Underline() {
        }

        /**
         * The int parameter is dropped; this only enables construction.
         */
        public Underline(int i) {
            this();
        }

    }
}
