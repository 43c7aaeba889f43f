package text;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;

import java.util.Locale;

import app.util.ServerTime;
import app.util2.TextHelper;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import utils.PriceFormatter;

/**
 * TextHelper's text helpers under the names the screens call them by, and the few text rules
 * only these callers use.
 */
public abstract class TextFormatter extends TextHelper {

    /** The text trimmed, with its first letter upper-case (names from the server, button texts). */
    public static String format(String text) {
        return formatText(text);
    }

    /** The text underlined, as the app shows a link. */
    public static SpannableString formatLinkText(String text) {
        return underline(text);
    }

    /** The text with its HTML tags (bold, colours) applied. */
    public static Spanned toStyledText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String toUpper(String text) {
        return text.toUpperCase(Locale.getDefault());
    }

    public static SpannableString transferText(Context context, boolean dynamic, int duration, String posName) {
        return buildTransferText(context, dynamic, duration, posName);
    }

    public static String formatPrice(int hundredths, int currency, int unused, Context context, boolean grouping) {
        return PriceFormatter.format(hundredths, currency, unused, context, grouping);
    }

    /**
     * A regional ticket whose expiry (idsInfo.expiresAt) is at or before the server's now; a
     * ticket without an expiry never expires (the rule of app.ticket's isExpired).
     */
    public static boolean isExpired(EswsBasket.EswsBasketTicketsInfo ticket) {
        return ticket != null && ticket.getIdsInfo() != null && ticket.getIdsInfo().getExpiresAt() != null
                && ticket.getIdsInfo().getExpiresAt().getMillis() <= ServerTime.getInstance().nowTimestamp().getMillis();
    }

    /** The app's resources in the given locale, whatever the device's language is. */
    public static Resources getLocalizedResources(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getResources();
    }
}
