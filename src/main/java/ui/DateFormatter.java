package ui;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import time.DateTime;

/**
 * Date and time texts of the search forms.
 */
public class DateFormatter {

    /**
     * The day and month, with the time when withTime is set (for example "24.12. 14:05"); the
     * year is added when it is not the current year. The arrival flag does not change the text.
     */
    public static String format(Context context, DateTime dateTime, boolean arrival, boolean withTime) {
        final boolean thisYear = dateTime.getYear() == new DateTime().getYear();
        final String pattern = (thisYear ? "d.M." : "d.M.yyyy") + (withTime ? " H:mm" : "");
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(dateTime.toDate());
    }
}
