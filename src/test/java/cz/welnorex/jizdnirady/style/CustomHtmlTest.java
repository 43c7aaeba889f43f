/*
 * Turns the app's remark markup into Spanned text inside Robolectric's application context and
 * checks the result. Each test checks the plain text first, then each span kind. It finds the one
 * span of that kind with only, and compares covered, the text under it, with the expected word.
 * This way it checks both which spans exist and where each one starts and ends.
 */
package cz.welnorex.jizdnirady.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server's remark markup ({} timetable symbols, «» emphasis, the app's span classes, colours
 * and line breaks) turns into the right spans.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHtmlTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fails when there is not exactly one span of the kind, naming the class in the message, so
     * each check below can rely on a single span.
     */
    private static <T> T only(Spanned text, Class<T> kind) {
        T[] spans = text.getSpans(0, text.length(), kind);
        assertEquals(kind.getSimpleName(), 1, spans.length);
        return spans[0];
    }

    /**
     * The text between the span's start and end, used to check that the span covers just the
     * intended word.
     */
    private static String covered(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void remarkMarkupBecomesSymbolFontAndBold() {
        String remark = "Bus " + CustomHtml.formatBraced("x") + " to " + CustomHtml.formatQuoted("Praha");
        Spanned text = CustomHtml.fromHtml(context, remark);

        // The braced symbol becomes one character in the output, and the quoted word keeps its
        // text while gaining bold.
        assertEquals("Bus \uf078 to Praha", text.toString());
        assertEquals("\uf078", covered(text, only(text, CustomTypefaceSpan.class)));
        StyleSpan bold = only(text, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Praha", covered(text, bold));
    }

    @Test
    public void sizeSpansColoursAndLineBreaks() {
        // Mixes a relative size from the helper, an absolute size given as markup, a span with no
        // class that must add no span, and a colour. The "\n" must survive as a line break.
        String markup = "first\n" + CustomHtml.relativeSizeOpenTag(1.5f) + "big</span> "
                + "<span class=\"size\" size=\"20\">abs</span> <span>plain</span> "
                + CustomHtml.wrapColor("late", 0xFFC62828);
        Spanned text = CustomHtml.toSpanned(context, markup);

        assertEquals("first\nbig abs plain late", text.toString());
        RelativeSizeSpan relative = only(text, RelativeSizeSpan.class);
        assertEquals(1.5f, relative.getSizeChange(), 0.001f);
        assertEquals("big", covered(text, relative));
        AbsoluteSizeSpan absolute = only(text, AbsoluteSizeSpan.class);
        assertEquals(20, absolute.getSize());
        assertEquals("abs", covered(text, absolute));
        ForegroundColorSpan colour = only(text, ForegroundColorSpan.class);
        assertEquals(0xFFC62828, colour.getForegroundColor());
        assertEquals("late", covered(text, colour));
        // The two size spans are expected to be CustomSpan instances; the plain span and the
        // colour add none.
        assertTrue(text.getSpans(0, text.length(), CustomSpan.class).length == 2);
    }
}
