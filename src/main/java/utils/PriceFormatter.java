package utils;

import android.content.Context;

import app.util2.TextHelper;

/**
 * Price texts ("1 234,50 Kč") of amounts in hundredths, under the names the purchase screens call;
 * the wording is TextHelper's. grouping puts a space between thousands.
 */
public abstract class PriceFormatter {

    public static String format(int hundredths, int currency, Context context, boolean grouping) {
        return TextHelper.formatPriceGrouped(hundredths, currency, context, grouping);
    }

    /** The same; every caller passes -1 as the third argument, which changes nothing. */
    public static String format(int hundredths, int currency, int unused, Context context, boolean grouping) {
        return format(hundredths, currency, context, grouping);
    }

    public static String formatPrice(int hundredths, int currency, int unused, Context context, boolean grouping) {
        return format(hundredths, currency, context, grouping);
    }
}
