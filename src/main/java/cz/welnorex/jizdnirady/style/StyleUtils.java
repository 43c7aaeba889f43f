package cz.welnorex.jizdnirady.style;

import android.content.Context;
import android.text.SpannedString;
import android.text.TextUtils;

import collect.ImmutableList;
import fixedcode.FixedCodeMode;

/**
 * Styled texts of the journey rows and saved search lines, made with CustomHtml's markup:
 * texts with markup, train and station names with their fixed codes, the vehicle symbol.
 */
public class StyleUtils {

    /** The text's markup (colours, bold, timetable symbols) as spans. */
    public static SpannedString styleText(Context context, CharSequence text) {
        return new SpannedString(CustomHtml.toSpanned(context, text.toString()));
    }

    /** Colour of a delay without the train (-1 for none), the same rules as delayColor. */
    public static int delayColor(Context context, int delay, String delayText, boolean current, boolean dark) {
        return CustomHtml.delayColorValue(context, delay, delayText, current, dark);
    }

    public static CharSequence styledName(Context context, String name, ImmutableList fixedCodes, FixedCodeMode mode) {
        return CustomHtml.getStyledTripName(context, name, fixedCodes, mode);
    }

    /** The fixed codes as markup, in the given colour when one is given. */
    public static String styledCodes(Context context, ImmutableList fixedCodes, FixedCodeMode mode, Integer color) {
        final String codes = CustomHtml.fixedCodesHtml(context, fixedCodes, mode);
        return color == null || codes.isEmpty() ? codes : CustomHtml.wrapColor(codes, color);
    }

    /** What stands between a train's codes and its station's codes. */
    public static String separator() {
        return CustomHtml.nbspIndent(2);
    }

    /** The vehicle's symbol in the timetable font. */
    public static CharSequence getVehicleIcon(Context context, int ttCode) {
        return CustomHtml.toSpanned(context, CustomHtml.getTtCodeSymbol(context, ttCode));
    }

    /** The timetable symbol code of a train type: the type itself (1 to 10 have a symbol). */
    public static int getTrainTypeIcon(int trType) {
        return trType;
    }

    /** The station's name, with the name the ticket gives it after it when that one differs. */
    public static String getPlainStationLabel(Context context, String stationName, String ticketStopName) {
        if (TextUtils.isEmpty(ticketStopName) || ticketStopName.equalsIgnoreCase(stationName)) {
            return stationName;
        }
        return stationName + " (" + ticketStopName + ")";
    }
}
