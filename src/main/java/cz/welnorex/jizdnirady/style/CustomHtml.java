/*
 * Builds markup strings for timetable screens (colored delay texts, rows of fixed codes in the
 * timetable symbol font, notes) and turns them into styled Spanned text. The string helpers emit
 * <font>, <b> and <span class=...> markup. toSpannedWithHandler then parses that markup with a
 * fresh CustomTagHandler, which turns the span classes ttfont, size and rltsz into typeface and
 * size spans and passes every other tag to an optional delegate. Span elements must balance,
 * because each opening <span> pushes one stack entry and each </span> pops one; this is why
 * switchFontState always closes what it opened. Colors come from app resources, several of them
 * lightened through CrwsTrainInfo.getLighterColor outside dark mode. The timetable typeface and
 * the max-wait regex are created on first use and cached in static fields.
 */
package cz.welnorex.jizdnirady.style;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsFixedCodeInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainInfo;
import cz.welnorex.jizdnirady.lib.base.Exceptions.NotImplementedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import collect.ImmutableList;

import app.util.ColorFormat;
import app.util.Logger;

import fixedcode.FixedCodeMode;

public abstract class CustomHtml {

    /**
     * Parses the custom span classes during one markup conversion. A </span> carries no class
     * attribute, so end tags are paired with start tags only through the order kept in spansStack.
     */
    @Keep
    public static class CustomTagHandler implements Html.TagHandler {

        /**
         * Holds one entry per currently open <span>: the mark span that was created, or null when
         * the class was handed to the delegate.
         */
        private final Stack<CustomSpan> spansStack = new Stack<>();
        private final Context context;
        /**
         * Delegate for every tag this handler does not consume; when it is null, such tags are
         * reported as unhandled (false).
         */
        private final Html.TagHandler tagHandler;

        public CustomTagHandler(@NonNull Context context, @Nullable Html.TagHandler tagHandler) {
            this.context = context;
            this.tagHandler = tagHandler;
        }

        // Returns the most recently opened, still unclosed span of the given kind.
        private Object getLast(Editable text, Class kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);

            // Walks from the last returned span backwards. Spans that were already closed carry
            // EXCLUSIVE_EXCLUSIVE flags instead of SPAN_MARK_MARK and are skipped, so nested spans
            // of the same kind close innermost first.
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spanned.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }
            return null;
        }

        /**
         * Replaces the zero-width mark set by the start tag with a real span from the mark's
         * position to the current end of the text. If no text was added in between (where == len),
         * the span is only removed.
         */
        private void processTtFontEnd(Editable text) {
            int len = text.length();

            Object obj;
            int where;
            obj = getLast(text, CustomTypefaceSpan.class);
            where = text.getSpanStart(obj);

            text.removeSpan(obj);

            if (where != len) {
                text.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Same closing steps as processTtFontEnd, applied to the last open AbsoluteSizeSpan mark.
         */
        private void processSizeEnd(Editable text) {
            int len = text.length();

            Object obj;
            int where;
            obj = getLast(text, AbsoluteSizeSpan.class);
            where = text.getSpanStart(obj);

            text.removeSpan(obj);

            if (where != len) {
                text.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Same closing steps as processTtFontEnd, applied to the last open RelativeSizeSpan mark.
         */
        private void processRelativeSizeEnd(Editable text) {
            int len = text.length();

            Object obj;
            int where;
            obj = getLast(text, RelativeSizeSpan.class);
            where = text.getSpanStart(obj);

            text.removeSpan(obj);

            if (where != len) {
                text.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private CustomTypefaceSpan processTtFontStart(Editable text) {
            int len = text.length();
            // Drawing uses the typeface object held by CustomTypefaceSpan; the family string only
            // feeds the TypefaceSpan base class.
            CustomTypefaceSpan first = new CustomTypefaceSpan("sans-serif", getTimetableTypeface(context));
            // A zero-width SPAN_MARK_MARK span at the current end records where the styled text
            // starts until the end tag closes it.
            text.setSpan(first, len, len, Spannable.SPAN_MARK_MARK);
            return first;
        }

        private AbsoluteSizeSpan processSizeStart(Editable text, Attributes attributes) {
            int len = text.length();
            // The size attribute is parsed as an integer, so a missing or non-numeric value makes
            // parseInt throw NumberFormatException. The one-argument AbsoluteSizeSpan constructor
            // takes the value as pixels.
            AbsoluteSizeSpan first = new AbsoluteSizeSpan(Integer.parseInt(attributes.getValue("", "size")));
            text.setSpan(first, len, len, Spannable.SPAN_MARK_MARK);
            return first;
        }

        private RelativeSizeSpan processRelativeSizeStart(Editable text, Attributes attributes) {
            int len = text.length();
            // The attribute is a percentage: size="110" gives a proportion of 110 / 100f = 1.1f.
            // This matches the tag that relativeSizeOpenTag writes.
            RelativeSizeSpan first = new RelativeSizeSpan(Integer.parseInt(attributes.getValue("", "size")) / 100f);
            text.setSpan(first, len, len, Spannable.SPAN_MARK_MARK);
            return first;
        }

        @Override
        public boolean handleEndTag(String tag, Editable text, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("span")) {
                // Pops the entry pushed by the matching start tag, and the entry's type picks the
                // span kind to close. A </span> without a start leaves the stack empty, and pop
                // then throws EmptyStackException.
                CustomSpan span = spansStack.pop();

                if (span instanceof CustomTypefaceSpan) {
                    processTtFontEnd(text);
                    return true;
                } else if (span instanceof AbsoluteSizeSpan) {
                    processSizeEnd(text);
                    return true;
                } else if (span instanceof RelativeSizeSpan) {
                    processRelativeSizeEnd(text);
                    return true;
                } else if (span == null) {
                    // A null entry means the start tag went to the delegate, so the end tag goes
                    // there as well.
                    return tagHandler != null && tagHandler.handleEndTag(tag, text, xmlReader);
                } else {
                    // handleStartTag pushes only the three span types or null, so any other
                    // CustomSpan found here raises a RuntimeException.
                    throw new RuntimeException();
                }
            }

            // Tags other than span bypass the stack entirely.
            return tagHandler != null && tagHandler.handleEndTag(tag, text, xmlReader);
        }

        @Override
        public boolean handleStartTag(String tag, Attributes attributes, Editable text, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("span")) {
                // A missing class attribute gives null, which matches none of the classes and
                // falls through to the delegate branch.
                String cls = attributes.getValue("", "class");
                if ("ttfont".equalsIgnoreCase(cls)) {
                    spansStack.push(processTtFontStart(text));
                    return true;
                } else if ("size".equalsIgnoreCase(cls)) {
                    spansStack.push(processSizeStart(text, attributes));
                    return true;
                } else if ("rltsz".equalsIgnoreCase(cls)) {
                    spansStack.push(processRelativeSizeStart(text, attributes));
                    return true;
                } else {
                    // Null is pushed even for delegated spans, so that the matching </span> still
                    // pops exactly one entry.
                    spansStack.push(null);
                    return tagHandler != null && tagHandler.handleStartTag(tag, attributes, text, xmlReader);
                }
            }

            return tagHandler != null && tagHandler.handleStartTag(tag, attributes, text, xmlReader);
        }
    }

    /**
     * Cache for the timetable font; it stays null until getTimetableTypeface first loads it from
     * assets.
     */
    public static Typeface timetableTypeface;

    public static Spanned toSpanned(@NonNull Context context, @NonNull String text) {
        return toSpannedWithImages(context, text, null);
    }

    public static String readAsset(Context context, String fileName) {
        // Lines are appended without separators, so an asset containing "a\nb" reads as "ab". The
        // bytes are decoded with the platform default charset.
        StringBuilder result = new StringBuilder();
        try {
            InputStream stream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            stream.close();
        } catch (IOException e) {
            // On an IOException, the text read so far is returned, which may be an empty string.
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String delayText(Context context, int delay, String extractedText, boolean extendedMode, boolean current, boolean dark) {
        // Branch order decides the result: a non-empty extractedText wins over any delay value.
        // After that, a negative delay means no text, zero means on time, and a positive delay
        // means late.
        if (!TextUtils.isEmpty(extractedText)) {
            int color;
            if (current) {
                color = context.getResources().getColor(R.color.red_1);
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
            // Outside dark mode, each chosen color is passed through getLighterColor before
            // wrapping.
            if (!dark) {
                color = CrwsTrainInfo.getLighterColor(color);
            }
            return wrapColor(extractedText, color);
        } else if (delay < 0) {
            // An empty result is the signal that delayHtml uses to fall back to the delay history.
            return "";
        } else if (delay == 0) {
            int color;
            if (current) {
                color = context.getResources().getColor(R.color.green_1);
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
            if (!dark) {
                color = CrwsTrainInfo.getLighterColor(color);
            }
            // extendedMode selects the "expected" string whatever the value of current. Otherwise
            // current selects between the current and not-current on-time strings.
            return wrapColor(context.getString(extendedMode ? R.string.delay_expected_on_time : (current ? R.string.delay_current_on_time : R.string.delay_not_current_on_time)), color);
        } else {
            int color;
            if (current) {
                // Thresholds for the current train: 1–5 min is green, 6–19 is orange, and 20 or
                // more is red. A train that is not current is always the secondary text color.
                if (delay <= 5) {
                    color = context.getResources().getColor(R.color.green_1);
                } else if (delay < 20) {
                    color = context.getResources().getColor(R.color.orange);
                } else {
                    color = context.getResources().getColor(R.color.red_1);
                }
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
            if (!dark) {
                color = CrwsTrainInfo.getLighterColor(color);
            }
            // The ^d^ placeholder becomes the minutes, so a delay of 12 on the current train
            // yields the delay string with "12", wrapped in orange.
            return wrapColor(context.getString(extendedMode ? R.string.delay_expected : (current ? R.string.delay_current : R.string.delay_not_current)).replace("^d^", String.valueOf(delay)), color);
        }
    }

    public static int delayColor(Context context, CrwsConnectionTrainInfo connectionInfo, int delay, String extractedText, boolean current, boolean dark) {
        int color;
        if (!TextUtils.isEmpty(extractedText)) {
            if (current) {
                color = context.getResources().getColor(R.color.red_1);
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
        } else if (delay < 0) {
            // -1 marks "no delay known" so that the history fallback below can run. Only this
            // branch produces it.
            color = -1;
        } else if (delay == 0) {
            if (current) {
                color = context.getResources().getColor(R.color.green_1);
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
        } else {
            if (current) {
                if (delay <= 5) {
                    color = context.getResources().getColor(R.color.green_1);
                } else if (delay < 20) {
                    color = context.getResources().getColor(R.color.orange);
                } else {
                    color = context.getResources().getColor(R.color.red_1);
                }
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
        }

        if (connectionInfo != null && color == -1) {
            int delayBest = -1;
            // Before departure, the origin history's predicted delay is used, and predictions of 5
            // or less count as on time. For example, 4 becomes 0 and turns green, while 7 stays 7
            // and turns orange for the current train.
            if (!connectionInfo.hasDeparted() && connectionInfo.getFromDelayHistory() != null && connectionInfo.getFromDelayHistory().getPredictionDelay() >= 0) {
                delayBest = connectionInfo.getFromDelayHistory().getPredictionDelay();
                if (delayBest <= 5) {
                    delayBest = 0;
                }
            }
            // After departure, the destination history takes over. Its actual delay is preferred,
            // and its prediction is used only when no actual delay is set (negative); the
            // prediction gets the same rounding of 5 or less down to 0.
            if (connectionInfo.hasDeparted() && connectionInfo.getToDelayHistory() != null) {
                if (connectionInfo.getToDelayHistory().getDelay() >= 0) {
                    delayBest = connectionInfo.getToDelayHistory().getDelay();
                } else {
                    if (connectionInfo.getToDelayHistory().getPredictionDelay() >= 0) {
                        delayBest = connectionInfo.getToDelayHistory().getPredictionDelay();
                        if (delayBest <= 5) {
                            delayBest = 0;
                        }
                    }
                }
            }
            // If neither history applies, delayBest stays -1 and delayColorValue returns -1.
            // Lightening is already done inside delayColorValue, so the value is returned
            // directly.
            return delayColorValue(context, delayBest, null, current, dark);
        }

        if (!dark) return CrwsTrainInfo.getLighterColor(color);

        return color;
    }

    public static int delayColorValue(Context context, int delay, String extractedText, boolean current, boolean dark) {
        int color;
        if (!TextUtils.isEmpty(extractedText)) {
            if (current) {
                color = context.getResources().getColor(R.color.red_1);
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
        } else if (delay < 0) {
            // The -1 marker is returned before the lightening step, so callers receive exactly -1.
            return -1;
        } else if (delay == 0) {
            if (current) {
                color = context.getResources().getColor(R.color.green_1);
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
        } else {
            if (current) {
                if (delay <= 5) {
                    color = context.getResources().getColor(R.color.green_1);
                } else if (delay < 20) {
                    color = context.getResources().getColor(R.color.orange);
                } else {
                    color = context.getResources().getColor(R.color.red_1);
                }
            } else {
                color = context.getResources().getColor(R.color.text_secondary_light);
            }
        }

        if (!dark) return CrwsTrainInfo.getLighterColor(color);

        return color;
    }

    public static String delayHtml(Context context, CrwsConnectionTrainInfo connectionInfo, int delay, String extractedText, boolean extendedMode, boolean current, boolean dark) {
        String text = delayText(context, delay, extractedText, extendedMode, current, dark);
        delayColorValue(context, delay, extractedText, current, dark);

        if (connectionInfo != null) {
            // delayText returns an empty string only when extractedText is empty and the delay is
            // negative. Every other branch yields wrapped markup, so the history text is built
            // only for an unknown delay.
            if (text.isEmpty()) {
                int delayBest = -1;
                String textBest = null;
                // The prediction strings for departure and for a past prediction carry no ^d^
                // replacement; only the string for an actual past delay includes the minutes.
                if (!connectionInfo.hasDeparted() && connectionInfo.getFromDelayHistory() != null && connectionInfo.getFromDelayHistory().getPredictionDelay() >= 0) {
                    delayBest = connectionInfo.getFromDelayHistory().getPredictionDelay();
                    if (delayBest <= 5) {
                        delayBest = 0;
                    }
                    textBest = context.getString(delayBest > 0 ? R.string.delay_prediction_future_delay : R.string.delay_prediction_future_on_time);
                }
                // Runs after the block above, so after departure the destination history
                // overwrites any value from the origin history.
                if (connectionInfo.hasDeparted() && connectionInfo.getToDelayHistory() != null) {
                    if (connectionInfo.getToDelayHistory().getDelay() >= 0) {
                        delayBest = connectionInfo.getToDelayHistory().getDelay();
                        textBest = context.getString(delayBest > 0 ? R.string.delay_prediction_past_time : R.string.delay_prediction_past_on_time).replace("^d^", String.valueOf(delayBest));
                    } else if (connectionInfo.getToDelayHistory().getPredictionDelay() >= 0) {
                        delayBest = connectionInfo.getToDelayHistory().getPredictionDelay();
                        if (delayBest <= 5) {
                            delayBest = 0;
                        }
                        textBest = context.getString(delayBest > 0 ? R.string.delay_prediction_past_prediction_delay : R.string.delay_prediction_past_prediction_on_time);
                    }
                }
                if (textBest != null && !textBest.isEmpty()) {
                    int colorRaw = delayColorValue(context, delayBest, null, current, dark);
                    // textBest is set only together with a delayBest of 0 or more, so colorRaw is
                    // never -1 here. A train that is not current gets the secondary color, taken
                    // without lightening.
                    text = wrapColor(textBest, !current ? context.getResources().getColor(R.color.text_secondary_light) : colorRaw);
                }
            }
        }

        return text;
    }

    public static String wrapColor(String source, int color) {
        // Source text containing no <font> element is wrapped whole in one font element.
        if (source.indexOf("<font") < 0) {
            return "<font color=\"" + ColorFormat.toHexColor(color) + "\">" + source + "</font>";
        }
        String prefix = "<font color=\"" + ColorFormat.toHexColor(color) + "\">";
        final String suffix = "</font>";
        StringBuilder result = new StringBuilder();
        final char tagBeginChar = '<';
        final char tagEndChar = '>';
        int fromIndex = 0;
        // Splits the source at tags, for example "a <font color=\"#f00\">b</font> c" becomes
        // "<font X>a </font>" + the red element as is + "<font X> c</font>", so inner colors are
        // kept.
        while (true) {
            int nextIndex = source.indexOf(tagBeginChar, fromIndex);
            if (nextIndex < 0) {
                // Text after the last tag is always wrapped, even when it is empty or only
                // whitespace.
                result.append(prefix);
                result.append(source.substring(fromIndex));
                result.append(suffix);
                break;
            }
            // Text between tags is wrapped only when it holds non-whitespace, and whitespace-only
            // runs are copied bare.
            if (fromIndex < nextIndex && source.substring(fromIndex, nextIndex).trim().length() > 0) {
                result.append(prefix);
                result.append(source.substring(fromIndex, nextIndex));
                result.append(suffix);
            } else {
                result.append(source.substring(fromIndex, nextIndex));
            }
            // Tags are copied as they are, a nested <font> element including its content
            int tagStart = nextIndex;
            String tail = source.substring(tagStart);
            if (tail.startsWith("<font")) {
                // A nested font element is copied through the first </font> after it, so its own
                // color stays in force.
                fromIndex = source.indexOf(suffix, tagStart);
                if (fromIndex >= 0) {
                    fromIndex += suffix.length();
                }
            } else {
                fromIndex = source.indexOf(tagEndChar, tagStart);
                if (fromIndex >= 0) {
                    fromIndex++;
                }
            }
            // If a tag has no closing > (or a font element has no </font>), the rest of the source
            // is copied unchanged and the loop ends.
            if (fromIndex >= 0) {
                result.append(source.substring(tagStart, fromIndex));
            } else {
                result.append(source.substring(tagStart));
                break;
            }
        }
        return result.toString();
    }

    public static String colorStatus(String source, boolean czech, boolean nadovy) {
        int color;
        // czech takes precedence over nadovy, and its green is never lightened. The nadovy red is
        // lightened unless the app is in dark theme, and with neither flag set the text is
        // returned uncolored.
        if (czech) {
            color = CommonApplication.getInstance().getContext().getResources().getColor(R.color.green_1);
            return wrapColor(source, color);
        } else if (nadovy) {
            color = CommonApplication.getInstance().getContext().getResources().getColor(R.color.red_1);
            if (!CommonApplication.getInstance().isDarkTheme()) {
                color = CrwsTrainInfo.getLighterColor(color);
            }
            return wrapColor(source, color);
        } else {
            return source;
        }
    }

    public static String bold(String source) {
        // The source is inserted as is, so markup inside it stays markup; plain text goes through
        // toHtml first.
        return "<b>" + source + "</b>";
    }

    public static Spanned toSpannedWithImages(@NonNull Context context, @NonNull String text, @Nullable ImageGetter imageGetter) {
        return toSpannedWithHandler(context, text, imageGetter, null);
    }

    public static Spanned toSpannedWithHandler(@NonNull Context context, @NonNull String text, @Nullable ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler) {
        // Newlines are turned into <BR /> tags so that each line break reaches the parser as
        // markup.
        if (text.indexOf('\n') >= 0) {
            text = text.replace("\n", "<BR />");
        }
        // A new CustomTagHandler per call gives every conversion an empty span stack. The parsed
        // result is copied into an immutable SpannedString.
        return SpannedString.valueOf(Html.fromHtml(text, imageGetter, new CustomTagHandler(context, tagHandler)));
    }

    public static int switchFontState(StringBuilder result, final int oldState, final int newState) {
        // Staying in the same state emits nothing, so consecutive timetable-font codes share one
        // pair of spans.
        if (oldState == newState) {
            return newState;
        }

        final int STATE_NORMAL = 0;
        final int STATE_TTFONT = 1;
        final int STATE_TTHTML = 2;

        // switch off old state
        switch (oldState) {
            case STATE_NORMAL:
                break;

            // TTFONT opened two spans (relative size and ttfont), so two </span> tags are needed
            // to keep CustomTagHandler's stack balanced.
            case STATE_TTFONT:
                result.append("</span>");
                result.append("</span>");
                break;

            // NORMAL and TTHTML write no markup. An oldState value outside the three cases closes
            // nothing.
            case STATE_TTHTML:
                break;
        }

        // switch on new state
        switch (newState) {
            case STATE_NORMAL:
                break;

            case STATE_TTFONT:
                // Opens a 110% size span (size="110") outside the ttfont span, and both are closed
                // together above.
                result.append(relativeSizeOpenTag(1.1f));
                result.append("<span class=\"ttfont\">");
                break;

            case STATE_TTHTML:
                break;

            // Any newState other than the three states throws NotImplementedException.
            default:
                throw new NotImplementedException();
        }

        return newState;
    }

    public static String nbspIndent(int count) {
        char spaceChar = '\u00A0';
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            result.append(i == (count - 1) ? ' ' : spaceChar);
        }
        return result.toString();
    }

    public static String relativeSizeOpenTag(final float size) {
        // The factor is stored as a percentage truncated toward zero: 1.1f gives "110", 1.259f
        // gives "125".
        return "<span class=\"rltsz\" size=\"" + (int)(size * 100) + "\">";
    }

    public static String fixedCodeText(Context context, CrwsFixedCodeInfo codeInfo, FixedCodeMode fixedCodeMode) {
        String out = "";
        // A null codeInfo or empty timetable text yields "". Text equal to "A" becomes the waiting
        // text unless fixedCodeMode is NONE, and everything else is encoded for the timetable
        // font.
        if (codeInfo != null && codeInfo.getTtText() != null && !codeInfo.getTtText().isEmpty()) {
            if (fixedCodeMode == FixedCodeMode.NONE) {
                out = encodeTtFont(codeInfo.getTtText());
            } else if (codeInfo.getTtText().equals("A")) {
                out = waitingText(context, codeInfo, fixedCodeMode);
            } else {
                out = encodeTtFont(codeInfo.getTtText());
            }
        }
        return out;
    }

    public static String fixedCodesHtml(Context context, ImmutableList fixedCodes, FixedCodeMode fixedCodeMode) {
        if (fixedCodes.isEmpty()) {
            return "";
        }
        StringBuilder code = new StringBuilder();
        // Holds the font state currently open in the builder. It must reach STATE_NORMAL again at
        // the end so that every opened span is closed.
        int state = 0;
        final int STATE_NORMAL = 0;
        final int STATE_TTFONT = 1;
        final int STATE_TTHTML = 2;
        Iterator iterator = fixedCodes.itemIterator();
        while (iterator.hasNext()) {
            CrwsFixedCodeInfo fixedCode = (CrwsFixedCodeInfo) iterator.next();
            Logger.logVerbose(TAG, "Fixed code: " + fixedCode);
            if (code.length() > 0) {
                if (code.charAt(code.length() - 1) != ' ') {
                    code.append(' ');
                }
            }
            String text = "";
            // Timetable-font text is checked first, and the plain text is used only when there is
            // none. Codes with neither leave text empty and add nothing but separator spaces.
            if (!TextUtils.isEmpty(fixedCode.getTtText())) {
                if (code.length() > 0) {
                    code.append(' ');
                }

                // Switching to TTFONT from another state opens the size and ttfont spans; repeated
                // timetable codes stay inside the same spans.
                state = switchFontState(code, state, STATE_TTFONT);
                text = fixedCodeText(context, fixedCode, fixedCodeMode);
            } else if (!TextUtils.isEmpty(fixedCode.getText())) {
                if (code.length() > 0) {
                    code.append(' ');
                }

                state = switchFontState(code, state, STATE_TTHTML);
                text = fixedCode.getText();
            }
            if (text.length() > 0) {
                // getIsPlatform serves as the green flag and CrwsFixedCodeInfo.isNad of the
                // timetable text serves as the red flag, both via colorStatus.
                text = colorStatus(text, fixedCode.getIsPlatform(), CrwsFixedCodeInfo.isNad(fixedCode.getTtText()));
                code.append(text);
            }
        }
        // Closes whatever state is still open. The return value is not needed because the builder
        // is finished.
        switchFontState(code, state, STATE_NORMAL);
        String out = code.toString();
        Logger.logVerbose(TAG, "Result fixed codes html: " + out);
        return out;
    }

    public static CharSequence joinFixedCodes(@NonNull Context context, @NonNull ImmutableList fixedCodes, @NonNull ImmutableList outsideFixedCodes, @NonNull FixedCodeMode fixedCodeMode) {
        String res = fixedCodesHtml(context, fixedCodes, fixedCodeMode);
        String resOutside = fixedCodesHtml(context, outsideFixedCodes, fixedCodeMode);

        StringBuilder text = new StringBuilder();
        if (res.length() > 0) {
            text.append(nbspIndent(2));
            text.append(res);
        }
        if (resOutside.length() > 0) {
            text.append(" ");
            // The outside codes are grayed as a whole. wrapColor copies the font elements added by
            // colorStatus unchanged, so green and red codes keep their colors.
            text.append(wrapColor(resOutside,  context.getResources().getColor(R.color.text_secondary_light)));
        }
        return toSpanned(context, text.toString());
    }

    public static CharSequence appendFixedCodes(@NonNull Context context, @NonNull String text, @NonNull ImmutableList fixedCodes, @NonNull ImmutableList outsideFixedCodes, @NonNull FixedCodeMode fixedCodeMode) {
        // With both lists empty, the text is returned as the raw string and is not parsed as
        // markup. Only the other branch converts it to Spanned.
        if (!fixedCodes.isEmpty() || !outsideFixedCodes.isEmpty()) {
            String res = fixedCodesHtml(context, fixedCodes, fixedCodeMode);
            String resOutside = fixedCodesHtml(context, outsideFixedCodes, fixedCodeMode);

            StringBuilder textBuilder = new StringBuilder(text);
            if (res.length() > 0) {
                textBuilder.append(nbspIndent(2));
                textBuilder.append(res);
            }
            if (resOutside.length() > 0) {
                textBuilder.append(" ");
                textBuilder.append(wrapColor(resOutside,  context.getResources().getColor(R.color.text_secondary_light)));
            }

            return toSpanned(context, textBuilder.toString());
        } else {
            return text;
        }
    }

    public static CharSequence appendNote(@NonNull Context context, @NonNull String text, @NonNull String note) {
        // TextUtils.isEmpty treats null like "", and in both cases the text comes back unparsed.
        if (!TextUtils.isEmpty(note)) {
            StringBuilder result = new StringBuilder(text);
            // The two-character indent ends in a plain space, and one more space follows before
            // the grayed note.
            result.append(nbspIndent(2));
            result.append(" ");
            result.append(wrapColor(note, context.getResources().getColor(R.color.text_secondary_light)));

            return toSpanned(context, result.toString());
        } else {
            return text;
        }
    }

    // Maps a character code into the private-use range of the timetable font
    public static char toTtFontChar(int code) {
        return (char)(code + 0xf000);
    }

    public static String encodeTtFont(String ttText) {
        // Each character becomes one Cp1250 byte, and characters without a Cp1250 mapping get the
        // charset's replacement byte.
        byte[] cp1250bytes = ttText.getBytes(Charset.forName("Cp1250"));
        StringBuilder out = new StringBuilder(cp1250bytes.length);
        for (int i = 0; i < cp1250bytes.length; ++i) {
            // Masking with 0xff reads the byte as 0–255 before it is shifted into the font's
            // range, so "A" (byte 0x41) becomes U+F041.
            out.append(toTtFontChar(0xff & cp1250bytes[i]));
        }
        return out.toString();
    }

    public static String ttSymbolSpan(int code) {
        // The single symbol sits in a ttfont span only, without the 110% size span that
        // switchFontState adds.
        String text = Character.toString(toTtFontChar(code));
        return wrapTtFontSpan(text);
    }

    public static String getDefaultTtSymbol() {
        // Equals ttSymbolSpan(0xF8), i.e. character U+F0F8 in a ttfont span.
        return ttSymbolSpan(0xF8);
    }

    public static String wrapTtFontSpan(@NonNull String text) {
        return "<span class=\"ttfont\">" + text + "</span>";
    }

    public static String ttFontText(String text) {
        return wrapTtFontSpan(encodeTtFont(text));
    }

    public static Typeface getTimetableTypeface(Context context) {
        // Loaded from the asset fonts/Timetable.ttf on first use and shared by every later
        // CustomTagHandler.
        if (timetableTypeface == null) {
            timetableTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Timetable.ttf");
        }
        return timetableTypeface;
    }

    public static String getTtCodeSymbol(Context context, int ttCode) {
        int code = 0;

        // Codes 1 to 10 map to fixed font codes, and any other ttCode leaves code at 0.
        switch (ttCode) {
            case 1:
                code = 0xFB;
                break;

            case 2:
                code = 0xF7;
                break;

            case 3:
                code = 0xFC;
                break;

            case 4:
                code = 0xFD;
                break;

            case 5:
                code = 0xEA;
                break;

            case 6:
                code = 0xFA;
                break;

            case 7:
                code = 0xF6;
                break;

            case 8:
                code = 0x7A;
                break;

            case 9:
                code = 0xF9;
                break;

            case 10:
                code = 0xD7;
                break;

            default:
                break;
        }

        // Unknown codes produce an empty string instead of a span.
        if (code == 0) {
            return "";
        }

        return ttSymbolSpan(code);
    }

    public static Pattern maxWaitPattern;

    public static Pattern getMaxWaitPattern() {
        if (maxWaitPattern == null) {
            // Case-insensitive. The lookahead requires "max", an optional dot, a number and "min"
            // somewhere in the text, and group 1 then captures the first digit run from the match
            // start, so "Waits max. 5 min." yields "5".
            maxWaitPattern = Pattern.compile("(?i)(?=.*max\\.?\\s*\\d+\\s*min\\.?)[^0-9]*(\\d+)");
        }
        return maxWaitPattern;
    }

    public static String waitingText(Context context, CrwsFixedCodeInfo fixedCode, FixedCodeMode fixedCodeMode) {
        Logger.logVerbose(TAG, "Waiting fixed code: " + fixedCode);
        // The encoded timetable text is followed by a no-break space, so the waiting note stays on
        // the same line as the symbol.
        String out = encodeTtFont(fixedCode.getTtText()) + "\u00A0";


        Matcher m = getMaxWaitPattern().matcher(fixedCode.getDesc());

        // When a minute limit is found, it is passed as the format argument to the "max" strings;
        // otherwise the plain waiting strings are used.
        if (m.find()) {
            String maxWaitMins = m.group(1);
            switch (fixedCodeMode) {
                case COMMON:
                    out = out + context.getString(R.string.fixed_code_waiting_max, maxWaitMins);
                    break;

                case DETAILED:
                    out = out + context.getString(R.string.fixed_code_waiting_max_long, maxWaitMins);
                    break;

                // Only COMMON and DETAILED are handled, and any other mode throws. fixedCodeText
                // never calls this method with NONE.
                default:
                    throw new IllegalStateException("Unexpected value: " + fixedCodeMode);
            }
        } else {
            switch (fixedCodeMode) {
                case COMMON:
                    out = out + context.getString(R.string.fixed_code_waiting);
                    break;

                case DETAILED:
                    out = out + context.getString(R.string.fixed_code_waiting_long);
                    break;

                default:
                    throw new IllegalStateException("Unexpected value: " + fixedCodeMode);
            }
        }

        return out;
    }

    public static CharSequence appendColoredFixedCodes(Context context, @NonNull String text, @NonNull ImmutableList fixedCodes, @NonNull FixedCodeMode fixedCodeMode) {
        if (!fixedCodes.isEmpty()) {
            // The whole fixed-code markup is wrapped in the color from
            // CustomApplication.getFixedCodeColorRes(), while the green and red codes inside keep
            // their own font colors. With an empty list, the text is returned unparsed.
            String res = wrapColor(fixedCodesHtml(context, fixedCodes, fixedCodeMode), context.getResources().getColor(CustomApplication.getFixedCodeColorRes()));

            StringBuilder textBuilder = new StringBuilder(text);
            textBuilder.append(nbspIndent(2));
            textBuilder.append(res);

            return toSpanned(context, textBuilder.toString());
        } else {
            return text;
        }
    }

    // ---- the same members under the names the screens call them by ----

    public static Spanned fromHtml(@NonNull Context context, @NonNull String text) {
        return toSpanned(context, text);
    }

    public static int getDelayColor(Context context, CrwsConnectionTrainInfo connectionInfo, int delay, String extractedText, boolean current, boolean dark) {
        return delayColor(context, connectionInfo, delay, extractedText, current, dark);
    }

    public static CharSequence formatWithFixedCodes(Context context, @NonNull String text, @NonNull ImmutableList fixedCodes, @NonNull FixedCodeMode fixedCodeMode) {
        return appendColoredFixedCodes(context, text, fixedCodes, fixedCodeMode);
    }

    public static CharSequence getStyledTripName(Context context, @NonNull String text, @NonNull ImmutableList fixedCodes, @NonNull FixedCodeMode fixedCodeMode) {
        // Same result as formatWithFixedCodes, through the same call.
        return appendColoredFixedCodes(context, text, fixedCodes, fixedCodeMode);
    }

    /** Plain text made safe to stand in markup. */
    public static String toHtml(String text) {
        return TextUtils.htmlEncode(text);
    }

    /**
     * Server remark markup: text in {} is written in the timetable font (its symbols), text in
     * \u00ab\u00bb in bold.
     */
    public static String formatBraced(String text) {
        // Encodes the whole given text for the timetable font and wraps it in one ttfont span.
        return ttFontText(text);
    }

    public static String formatQuoted(String text) {
        // Wraps the text in <b> without escaping it.
        return bold(text);
    }

    /** The timetable font's symbol drawn in the transfer rows. */
    public static String getTransferIconHtml() {
        return getDefaultTtSymbol();
    }

    /**
     * Log tag used by the verbose logging in fixedCodesHtml and waitingText.
     */
    public static final String TAG = "CustomHtml";
}
