/*
 * Parsing and formatting helpers for timetable service data. The date and time formatters are
 * built once, when the class loads. The parse methods either pick a pattern from the input or fall
 * back to a second pattern. Number helpers convert colors, turn clock times into minutes and build
 * keys. composeStationName builds a display name from zip code, city, city part and point name,
 * following rules chosen by orsId and poiKind. Every member is static.
 */
package cz.welnorex.jizdnirady.crws;

import android.graphics.Color;

import org.joda.time.format.a_2;
import org.joda.time.format.b_2;
import org.joda.time.format.j_2;

import sc.y_2;

import app.util.Logger;

public abstract class CrwsUtils {
    /**
     * The formatters below read these patterns only once, when the class initializes, so
     * reassigning these non-final fields later changes no formatter.
     */
    public static String dateTimePattern = "dd.MM.yyyy HH:mm";
    public static String datePattern = "dd.MM.yyyy";
    public static final b_2 dateFormatter = a_2.b(datePattern);
    public static final b_2 timeFormatter = a_2.b("HH:mm");
    public static final b_2 dateTimeFormatter = a_2.b(dateTimePattern);
    public static final b_2 dateFormatterFallback = a_2.b(datePattern);
    public static final b_2 dateTimeSecondsFormatter = a_2.b("dd.MM.yyyy HH:mm:ss");
    public static final b_2 isoDateTimeParser = j_2.c();
    public static final b_2 isoDateFormatter = j_2.b();
    public static final b_2 isoOffsetFormatter = a_2.b("yyyy-MM-dd'T'HH:mm:ssZ");
    public static final b_2 isoLocalFormatter = a_2.b("yyyy-MM-dd'T'HH:mm:ss");

    public static time.DateTime parseDate(String strDate) {
        return time.DateTime.a0(strDate, dateFormatter);
    }

    /**
     * Tries date plus time first. A date-only string fails that parse and is read by the date-only
     * fallback. Any exception from the fallback reaches the caller.
     */
    public static time.DateTime parseDateTimeLenient(String strDateTime) {
        try {
            return time.DateTime.a0(strDateTime, dateTimeFormatter);
        } catch (Exception e) {
            return time.DateTime.a0(strDateTime, dateFormatterFallback);
        }
    }

    public static time.DateTime parseIsoDateTime(String strDateTime) {
        return isoDateTimeParser.d(strDateTime);
    }

    /**
     * Reads a connection leg's dateTime1 and dateTime2: as the server writes them
     * ("yyyy-MM-dd'T'HH:mm:ss"), or as createJSON stores them (dateTimePattern).
     */
    public static time.DateTimeValue parseDateTime(String strDateTime) {
        return strDateTime.indexOf('T') >= 0 ? CrwsDateFormatter.parseDateTime(strDateTime) : dateTimeFormatter.d(strDateTime);
    }

    public static time.DateTime parseDateTimeWithSeconds(String strDateTime) {
      return time.DateTime.a0(strDateTime, dateTimeSecondsFormatter);
    }

    /**
     * Expects seconds and a numeric zone offset. A string that doesn't fit is logged at debug
     * level and yields null instead of an exception, so callers must check for null.
     */
    public static time.DateTime parseOffsetDateTime(String strDateTime) {
        try {
            return time.DateTime.a0(strDateTime, isoOffsetFormatter);
        } catch (IllegalArgumentException e) {
            Logger.logDebug("CrwsUtils", "Invalid date format");
            return null;
        }
    }	
    /**
     * @param time Format HH:mm
     * @return Minuty od zacatku dne
     */
    public static int parseTimeToMinutes(String time) {
        // Splits at the first colon, with no range check: "07:45" gives 7 * 60 + 45 = 465, and
        // "25:10" gives 1510. With no colon, indexOf returns -1 and substring throws; non-digits
        // make valueOf throw NumberFormatException.
        int i = time.indexOf(':');
        int hour = Integer.valueOf(time.substring(0, i));
        int minutes = Integer.valueOf(time.substring(i + 1));
        return hour * 60 + minutes;
    }    

    /**
     * The input keeps red in the low byte, blue in bits 16 to 23 and an inverted alpha in the top
     * byte. Subtraction binds tighter than &, so alpha is (255 - top) & 0xFF; a top byte of 0xFF
     * shifts to -1, giving 256 & 0xFF = 0, fully transparent. Example: 0x000000FF becomes
     * argb(255, 255, 0, 0), opaque red.
     */
    public static int convertColor(int originalColor) {
        return Color.argb(
                255 - (originalColor >> 24) & 0xFF, // alpha
                originalColor & 0xFF,
                originalColor >> 8 & 0xFF,
                originalColor >> 16 & 0xFF
        );
    }
    /**
     * Swap red and blue components, keep green unchanged and drop alpha
     */
    public static int swapRedBlue(int color) {
    	// Example: 0x80123456 becomes 0x00563412. Green 0x34 stays in place, 0x12 moves to the low
    	// byte and 0x56 moves to bits 16 to 23.
    	return (color & 0xff00) | (color & 0xff0000) >> 16 | (color & 0xff) << 16;
    }
    
    public static String formatDate(y_2 date) {
    	return dateFormatter.f(date);
    }
    
    /**
     * Produces the dd.MM.yyyy HH:mm text that parseDateTime and parseDateTimeLenient read back;
     * FdParam.createJSON stores searchTime this way.
     */
    public static String formatDateTime(y_2 dateTime) {
    	return dateTimeFormatter.f(dateTime);
    }
    
    public static String formatIsoDateTime(time.DateTime dateTime) {
    	return isoDateFormatter.f(dateTime);
    }
    
    public static String formatTime(y_2 dateTime) {
    	return timeFormatter.f(dateTime);
    }

    public static String composeStationName(String zipCode, String cityName, String cityPart, String poiName, int poiKind,
            int orsId, String orsList) {
        // For orsId 3, a non-empty poiName wins outright. Otherwise the result is the city name,
        // prefixed by the zip code only when poiKind is 1, orsList isn't IDSJMK in any case, and a
        // zip code exists. orsList is read only when poiName is empty.
        if (orsId == 3) {
            return (poiName != null && !poiName.isEmpty()) ? poiName :
                    (orsList.equalsIgnoreCase("IDSJMK") || poiKind != 1 || zipCode == null || zipCode.isEmpty()) ?
                    cityName : (zipCode + " " + cityName);
        }

        StringBuilder fullStationName = new StringBuilder();
        if (cityName != null && !cityName.isEmpty()) {
            fullStationName.append(cityName);
        }

        // cityPart is appended only for a positive orsId, so orsId 0 or below leaves it out.
        if (orsId > 0 && cityPart != null && !cityPart.isEmpty()) {
            fullStationName.append(" ").append(cityPart);
        }

        // address keeps city and part without the zip code. The orsId 2, poiKind 2 branch uses it,
        // so there the zip code goes before the point name instead of inside the parentheses.
        String address = fullStationName.toString();
        String fullAddress = address;
        if (zipCode != null && !zipCode.isEmpty()) {
            fullAddress = zipCode + " " + address;
        }
        fullStationName = new StringBuilder(fullAddress);

        if (poiName != null && !poiName.isEmpty()) {
            // Example with poiKind 1: zip 11000, city Town, part North and poi Square give "Square
            // (11000 Town North)". With no zip, city or part, the bare poiName is returned at the
            // end of this block.
            if (poiKind == 1) {
                if (!fullStationName.toString().isEmpty()) {
                    return poiName + " (" + fullStationName + ")";
                }
            } else if (orsId == 2 && poiKind == 2) {
                if (zipCode != null && !zipCode.isEmpty()) {
                    poiName = zipCode + " " + poiName;
                }

                if (!address.isEmpty()) {
                    return poiName + " (" + address + ")";
                }
                return poiName;
            } else {
                if (zipCode != null && !zipCode.isEmpty()) {
                    poiName = zipCode + " " + poiName;
                }
                return poiName;
            }
            return poiName;
        }

        // Without a poiName, returns the zip-prefixed city and part, or an empty string if all of
        // them are empty.
        return fullStationName.toString();
    }

    /**
     * Converts language to language ID.
     *
     * @return Language ID
     */
    public static int getLanguageId(String language) {
        // Unknown codes map to 0, the same ID as cs. A null language throws NullPointerException,
        // because a switch on a String needs a non-null value.
        switch (language) {
            case "cs":
                return 0;
            case "en":
                return 1;
            case "de":
                return 2;
            case "sk":
                return 3;
            default:
                return 0;
        }
    }

    public static String buildSignedKey(String orsList, int key, int subKey) {
        // Folds subKey into signed-byte form: 200 becomes 200 - 256 = -56, 300 becomes 44, and
        // -300 keeps its sign as -44. With key 5 and subKey 200 the number is 500000 - 56000 + 3 =
        // 444003, so the result is "!" + orsList + ";@444003".
        subKey %= 256;
        if (subKey > 127) { // Convert subKey
            subKey -= 256;
        }
        String strKey = "!" + orsList + ";@" + (long) (key * 100000 + subKey * 1000 + 3);
        return strKey;
    }

    /**
     * Example: parameter 123-456 returns 123; parameter 789 returns 789;
     */
    public static String getBaseName(String name) {
        // Cuts at the first hyphen only: "1-2-3" gives "1", and a leading hyphen as in "-abc"
        // gives an empty string.
        if (name.contains("-"))
            return name.split("-")[0];
        return name;
    }

}
