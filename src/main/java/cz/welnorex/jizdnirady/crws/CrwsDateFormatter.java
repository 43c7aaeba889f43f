package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import time.DateTimeValue;

/**
 * Dates and times as the timetable and shop servers write them: date-times as
 * yyyy-MM-dd'T'HH:mm:ss, dates as yyyy-MM-dd and clock times as HH:mm, all in the device's time
 * zone. The formatter fields are the names the request and result classes use.
 */
public abstract class CrwsDateFormatter {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	public static final Format DATE_TIME_FORMATTER = new Format(DATE_TIME_PATTERN);

	public static final Format FORMATTER = DATE_TIME_FORMATTER, INSTANCE = DATE_TIME_FORMATTER, PARSER = DATE_TIME_FORMATTER,
			formatter = DATE_TIME_FORMATTER, dateTimeParser = DATE_TIME_FORMATTER, BIRTHDATE_FORMATTER = DATE_TIME_FORMATTER,
			BirthdateFormatter = DATE_TIME_FORMATTER;

	public static final Format DATE_FORMAT = new Format("yyyy-MM-dd"), dateFormat = DATE_FORMAT;

	public static final Format timeFormatter = new Format("HH:mm");

	/** One pattern: c and format print, parse, a and parseDateTime read. */
	public static final class Format {

		public final DateTimeFormatter formatter;

		public Format(String pattern) {
			formatter = DateTimeFormat.forPattern(pattern);
		}

		public String format(ReadableInstant dateTime) {
			return formatter.print(dateTime);
		}

		public String c(ReadableInstant dateTime) {
			return format(dateTime);
		}

		public DateTimeValue parse(String text) {
			return new DateTimeValue(formatter.parseMillis(text));
		}

		public DateTimeValue a(String text) {
			return parse(text);
		}

		public DateTimeValue parseDateTime(String text) {
			return parse(text);
		}
	}

	public static DateTimeValue parseDateTime(String text) {
		return DATE_TIME_FORMATTER.parse(text);
	}

	/** Empty or null text, as an absent JSON value reads, gives null. */
	public static DateTimeValue parse(String text) {
		return TextUtils.isEmpty(text) ? null : parseDateTime(text);
	}

	public static DateTimeValue parseOptDateTime(String text) {
		return parse(text);
	}

	/** A null date-time is written as an empty string. */
	public static String formatOptDateTime(ReadableInstant dateTime) {
		return dateTime == null ? "" : DATE_TIME_FORMATTER.format(dateTime);
	}

	/** Minutes from midnight of an HH:mm time. */
	public static int parseTime(String time) {
		return CrwsUtils.parseTimeToMinutes(time);
	}

	public static int getLangId(String language) {
		return CrwsUtils.getLanguageId(language);
	}

	/** The shown name of a train from its type, numbers, line, transport type and form. */
	public static String formatName(String type, String num1, String num2, String line, int trType, int form, String station) {
		return CrwsUtils.composeStationName(type, num1, num2, line, trType, form, station);
	}

	public static String formatTrainName(String type, String num1, String num2, String line, int trType, int form, String station) {
		return formatName(type, num1, num2, line, trType, form, station);
	}

	/** A stop as a new search takes it: its name; the train's category does not change it. */
	public static String formatLabel(int category, int subCategory, String stationName) {
		return stationName;
	}

	public static String formatConnectionLabel(int category, int subCategory, String stationName) {
		return stationName;
	}
}
