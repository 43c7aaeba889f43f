/*
 * Static text helpers for the UI: capitalising, reading and building the desc query parameter of a
 * journey URI, money amounts given in hundredths with optional thousands grouping, bold and
 * underlined spans, a deduplicated summary of train restriction sections, and extraction of dial,
 * mail and web links from free text. Every method is static, keeps no state and works only on its
 * arguments and the given Context's resources. formatPrice feeds formatPriceGrouped, which uses
 * formatThousands and getCurrencyName. The last three methods forward unchanged to
 * buildRestrictionsText, buildTransferText and underline.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;

import app.util.BaseHelper;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsRestrictions.CrwsRestriction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextHelper extends BaseHelper {

    /**
     * Returns "" for null or empty input. Otherwise only the first character is upper-cased, with
     * the default locale, and the rest is left as it is: "praha" gives "Praha" and "x" gives "X".
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.length() == 1) {
            return text.toUpperCase();
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Returns null for a null uri or when the desc parameter is absent; Uri.getQueryParameter
     * hands back the decoded value.
     */
    public static String getDescParameter(Uri uri) {
        String desc = null;
        if (uri != null) {
            desc = uri.getQueryParameter("desc");
        }
        return desc;
    }

    /**
     * Counterpart of getDescParameter: appendQueryParameter encodes desc under the same desc key
     * that getDescParameter reads back.
     */
    public static Uri buildJourneyUri(String desc) {
        return Uri.parse("czmafrajizdnirady://journey").buildUpon()
                .appendQueryParameter("desc", desc)
                .build();
    }

    /**
     * Names starting with CrwsEnums.hashLocPrefix are replaced by the my_location string. The text
     * comes from one of two format resources, chosen by dynamic and filled with duration and the
     * name, and the name is then made bold.
     */
    public static SpannableString buildTransferText(Context context, boolean dynamic, int duration, String posName) {
        if (posName.startsWith(CrwsEnums.hashLocPrefix)) {
            posName = context.getResources().getString(R.string.my_location);
        }

        String transferText = context.getString(dynamic ? R.string.transfer_cca_beginning : R.string.transfer_cca_end, duration, posName);
        SpannableString text = new SpannableString(transferText);
        // posName must occur in the formatted string, because its first indexOf match sets the
        // span start and the span covers exactly posName.length() characters.
        int startName = transferText.indexOf(posName);
        int endName = startName + posName.length();
        text.setSpan(new StyleSpan(Typeface.BOLD), startName, endName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Code 0 maps to the CZK string and 1 to the EUR string. Any other code yields the literal
     * "none", which formatPriceGrouped then prints after the amount.
     */
    public static String getCurrencyName(int currencyCode, Context context) {
        if (currencyCode == 0) {
            return context.getString(R.string.price_currency_czk);
        } else if (currencyCode == 1) {
            return context.getString(R.string.price_currency_eur);
        } else {
            return "none";
        }
    }

    /**
     * Groups digits with the US comma separator, then swaps every comma for a space: 1234567 gives
     * "1 234 567", -1234 gives "-1 234", and 999 stays "999".
     */
    public static String formatThousands(int x) {
        return String.format(Locale.US, "%,d", x).replaceAll(",", " ");
    }

    /**
     * Same as formatPriceGrouped with thousands grouping turned off.
     */
    public static String formatPrice(int hal, int currency, Context context) {
        return formatPriceGrouped(hal, currency, context, false);
    }

    /**
     * hal is split into a whole part and a remainder: 12345 gives 123 and 45, which are filled
     * into the price_format resource. There the first ^d^ takes the whole part, any further ^d^
     * takes the remainder padded to two digits (5 gives "05"), and ^s^ takes the currency name. A
     * remainder that is not positive skips the resource: 150000 with grouping gives "1 500", a
     * space and the currency name, and -150 gives "-1" and the currency name. Grouping applies
     * only to whole parts longer than three digits.
     */
    public static String formatPriceGrouped(int hal, int currency, Context context, boolean enableGrouping) {
        int resPrice = hal / 100;
        int resPriceDec = hal % 100;
        String sPrice = String.valueOf(resPrice);
        if (sPrice.length() > 3 && enableGrouping) {
            sPrice = formatThousands(resPrice);
        }
        if (resPriceDec > 0) {
            return context.getResources().getString(R.string.price_format).replaceFirst("\\^d\\^", sPrice)
                    .replace("^d^", (resPriceDec < 10 ? "0" : "") + String.valueOf(resPriceDec))
                    .replace("^s^", getCurrencyName(currency, context));
        } else {
            return sPrice + " " + getCurrencyName(currency, context);
        }
    }

    /**
     * Wraps text in a SpannableString with one UnderlineSpan running from 0 to the full length;
     * createActionText forwards here.
     */
    public static SpannableString underline(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Splits res by isException() into exceptions and exclusions, keeping only the first
     * restriction for each section text in each group, in arrival order. Each non-empty group
     * becomes one line: the singular label and the section for one entry, or the plural label and
     * the sections joined by ", " for several. Exceptions come first. Example: exception sections
     * A, B, A and exclusion A give the plural exception label with "A, B", a newline, then the
     * singular exclusion label with "A". No restrictions give "".
     */
    public static String buildRestrictionsText(Context context, collect.ImmutableList res) {
        List<CrwsRestriction> exceptions = new ArrayList<>();
        HashSet<String> exceptionsSet = new HashSet<>();
        List<CrwsRestriction> exclusions = new ArrayList<>();
        HashSet<String> exclusionsSet = new HashSet<>();

        for (Iterator<CrwsRestriction> iterator = res.i_3(); iterator.hasNext(); ) {
            CrwsRestriction restr = iterator.next();

            if (restr.isException()) {
                // Deduplication is per group, so the same section can appear once as an exception
                // and once as an exclusion.
                if (!exceptionsSet.contains(restr.getSection())) {
                    exceptionsSet.add(restr.getSection());
                    exceptions.add(restr);
                }
            } else {
                if (!exclusionsSet.contains(restr.getSection())) {
                    exclusionsSet.add(restr.getSection());
                    exclusions.add(restr);
                }
            }
        }

        StringBuilder res1 = new StringBuilder();

        if (exceptions.size() > 1) {
            res1.append(context.getString(R.string.train_restrictions_exception_in_section_plural));
            res1.append(" ");
            for (int i = 0; i < exceptions.size(); ++i) {
                if (i > 0) {
                    res1.append(", ");
                }
                res1.append(exceptions.get(i).getSection());
            }
        } else if (exceptions.size() == 1) {
            res1.append(context.getString(R.string.train_restrictions_exception_in_section));
            res1.append(" ");
            res1.append(exceptions.get(0).getSection());
        }

        if (exclusions.size() > 0) {
            // The newline is added only after an exception line, so an exclusion-only result has
            // no leading line break.
            if (res1.length() > 0) {
                res1.append('\n');
            }
            if (exclusions.size() > 1) {
                res1.append(context.getString(R.string.train_restrictions_exclusion_in_section_plural));
                res1.append(" ");
                for (int i = 0; i < exclusions.size(); ++i) {
                    if (i > 0) {
                        res1.append(", ");
                    }
                    res1.append(exclusions.get(i).getSection());
                }
            } else if (exclusions.size() == 1) {
                res1.append(context.getString(R.string.train_restrictions_exclusion_in_section));
                res1.append(" ");
                res1.append(exclusions.get(0).getSection());
            }
        }

        return res1.toString();
    }

    /**
     * Runs three independent scans over text and gathers tel:, mailto: and web URIs in a HashSet,
     * so equal links collapse and no order is kept.
     */
    public static HashSet<Uri> extractContactLinks(Context context, String text) {
        // Accepts an optional +prefix or (+prefix), an optional bracketed group, then digit groups
        // separated by -, space, / or dot, ending in digits.
        Pattern phonePatternStrict = Pattern.compile("((?:(?:(?:\\(\\+[0-9]+\\))|(?:\\+[0-9]+))[- \\/]*)?(?:\\([0-9]+\\)[- \\/]*)?(?:\\+?[0-9]+[- \\/\\.]+)*[0-9]+)");

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Pattern urlPattern = Pattern.compile("[-a-zA-Z0-9:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9:%_\\+.~#?&//=]*)");
        HashSet<Uri> linkSet = new HashSet<>();


        Matcher matcher = phonePatternStrict.matcher(text);
        while (matcher.find()) {
            // Matches shorter than 9 characters, separators included, are dropped. "123 456 789"
            // (11 characters) passes and becomes tel:123456789; brackets and + stay in the number.
            if (matcher.group(0).length() >= 9) {
                Uri uri = Uri.parse("tel:" + matcher.group(0).replace(" ", "").replace("/", "").replace("-", "").replace(".", ""));
                // A phone link is kept only when some activity answers ACTION_DIAL. The intent
                // carries no number, so this checks for a dialer in general, once per match.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    linkSet.add(uri);
                }
            }
        }

        matcher = emailPattern.matcher(text);
        while (matcher.find()) {
            linkSet.add(Uri.parse("mailto:" + matcher.group(0)));
        }

        matcher = urlPattern.matcher(text);
        while (matcher.find()) {
            String url = matcher.group(0);
            // The URL pattern cannot match @, so for a mail address it matches only the domain
            // after it. That match is dropped below because the mailto pass already covers the
            // address. A match at offset 0 has no preceding character to test.
            int offset = matcher.start();
            // skip the domain part of an e-mail address
            if (offset == 0 || !text.substring(offset - 1, offset).equals("@")) {
                if (!matcher.group(0).startsWith("http")) {
                    url = "http://" + matcher.group(0);
                }
                linkSet.add(Uri.parse(url));
            }
        }

        return linkSet;
    }

    // ---- the same members under the names the screens call them by ----

    public static String formatRestrictions(Context context, collect.ImmutableList res) {
        // Returns exactly what buildRestrictionsText returns for the same arguments.
        return buildRestrictionsText(context, res);
    }

    /**
     * Forwards all arguments unchanged, so the hashLocPrefix substitution and the bold name span
     * apply here too.
     */
    public static SpannableString formatWalkTransfer(Context context, boolean dynamic, int duration, String posName) {
        return buildTransferText(context, dynamic, duration, posName);
    }

    /**
     * Forwards to underline, so the whole text is underlined.
     */
    public static SpannableString createActionText(String text) {
        return underline(text);
    }
}
