/*
 * Static helpers for ticket screens. They build localized duration and remaining-time strings from
 * Android resources, format ticket numbers and validity ranges, copy assets to disk and compute
 * time-windowed signatures. In the signature path, timeKeyDigest hashes the 30-second window index
 * with sha256. xorBytes combines that digest with a base32-decoded value. computeSignature
 * re-encodes the result, while appendTimestampSignature uses its first four base32Hex characters
 * to pick characters from the code's SG section. The class keeps no mutable state, and
 * formatHistoryTime is the one helper that reads the current time, from ServerTime.
 */
package ticket.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket;
import cz.welnorex.jizdnirady.style.CustomHtml;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.base.Splitter;

import time.DateTime;
import time.TimeZones;
import time.Duration;
import time.RemainingTime;
import time.TimeUtils;

import com.google.common.io.BaseEncoding;

import app.util.Logger;
import app.util.ServerTime;

import timebase.TicketCalendar;

import app.util2.TimeFormat;

public abstract class TicketUtils {

	public static final String TAG = "a";
	/**
	 * The order matches the base32Hex alphabet, so indexOf turns a base32Hex character into its
	 * value 0..31; appendTimestampSignature relies on this to index into the SG content.
	 */
	public static final List BASE32_DIGITS = Arrays.asList(
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V');

	/**
	 * The quantity picks the grammatical plural form, and the same number is passed as the format
	 * argument.
	 */
	public static String getPluralString(Context context, int pluralRes, int num) {
		Resources res = context.getResources();
		return res.getQuantityString(pluralRes, num, String.valueOf(num));
	}
	
	/**
	 * Here num only picks the plural form, and the placeholder is filled with appendedText;
	 * formatTimeRemaining passes the text of the units it built.
	 */
	public static String getPluralStringWithText(Context context, int pluralRes, int num, String appendedText) {
		Resources res = context.getResources();
		return res.getQuantityString(pluralRes, num, appendedText);
	}

    public static String formatMinutesDuration(Context context, Integer minutes, boolean shortRepresentation) {
		return formatDurationText(context, minutes, null, shortRepresentation);
	}

    /**
     * Minutes win over days when both are given; if both are null the result is a dash.
     */
    public static String formatDurationText(Context context, Integer minutes, Integer days, boolean shortRepresentation) {
        if (minutes != null) {
			// Up to 90 minutes is shown in minutes; above that, whole hours by integer division,
			// so 150 becomes 2 hours and 179 also becomes 2.
			if (minutes <= 90) {
				return getPluralString(context, R.plurals.tickets_minutes_duration, minutes);
			} else {
				return getPluralString(context, R.plurals.tickets_hours_duration, minutes / 60);
			}
		} else if (days != null) { 
			return getPluralString(context, R.plurals.tickets_days_duration, days);
		}
		return "-";
	}
	
	/**
	 * Integer division drops the remainder first, e.g. 250 gives 2 * 10 = 20, and 99 gives 0.
	 */
	public static int hundredsToTens(int hundreds) {
		return hundreds / 100 * 10;
	}
	
	/**
	 * Any failure, such as a missing asset, is logged and swallowed, so callers cannot tell
	 * whether the copy happened.
	 */
	public static void copyAssetToFilesDir(final Context context, final String fileName) {
		AssetManager assetManager = context.getAssets();
		OutputStream out = null;
		InputStream in = null;
		try {
			in = assetManager.open(fileName);
			// The target is the parent of the files directory plus the asset name, so an asset
			// path with subfolders recreates those folders there.
			final String newFilePath = context.getFilesDir().getParent() + "/" + fileName;
			File file = new File(newFilePath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so each call overwrites the previous
			// copy.
			out = new FileOutputStream(newFilePath);
			int size = 0;
			byte[] buffer = new byte[1024];
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			in.close();
			out.flush();
			out.close();

		} catch (Exception e) {
			Logger.logError(TAG, e.toString());
		} finally {
			// Runs when the copy is interrupted by an exception, so neither stream stays open.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Logger.logError(TAG, e.toString());
			}
		}
	}

	/**
	 * Zero-pads to a multiple of three digits and joins groups of three with dashes, e.g. 12345
	 * gives len 5, (5 + 2) / 3 * 3 = 6, one zero and "012-345"; 7 gives "007".
	 */
	public static String formatTicketNumber(int ticketNumber) {
		StringBuilder ticketNumberBuilder = new StringBuilder();
		String ticketNumberStr = String.valueOf(ticketNumber);
		int ticketNumberLen = ticketNumberStr.length();
		
		// A three-digit number needs neither padding nor dashes.
		if (ticketNumberLen == 3) {
			return ticketNumberStr;
		}

		// pad with leading zeros to a multiple of three digits
		int leadingZerosCount = 3;
		if (ticketNumberLen > 0) {
			leadingZerosCount = (((ticketNumberLen + 2) /3)*3);
		}
		
		for (int i = ticketNumberLen; i < leadingZerosCount ; i++) {
			ticketNumberBuilder.append("0");
		}
		ticketNumberBuilder.append(ticketNumberStr); 
		
		// split number into numbers separated by -
		if (ticketNumberLen > 3) {
			// Splitter cuts the padded text into three-character groups; since the length is a
			// multiple of three, no group is short.
			Iterable<String> ticketNumberParts = Splitter.fixedLength(3).split(ticketNumberBuilder);
			ticketNumberBuilder = new StringBuilder();
			for ( String ticketNumberPart : ticketNumberParts) {
				ticketNumberBuilder.append(ticketNumberPart);
				ticketNumberBuilder.append("-");
			}
			// Drops the dash added after the last group.
			ticketNumberBuilder.deleteCharAt(ticketNumberBuilder.length() - 1);
		}
		
		return ticketNumberBuilder.toString();
	}

	// digest of the 30-second time window the timestamp falls into
	public static byte[] timeKeyDigest(long ut) {
        // With ut in seconds, 95 and 119 both give h = 3, so both hash "DUK3DUK"; Locale.UK keeps
        // the digits ASCII whatever the device locale.
        long h = ut / 30;
        return sha256(String.format(Locale.UK, "DUK%dDUK", h));
	}

    /**
     * The output is as long as the longer array, and the shorter one repeats cyclically: with a of
     * length 2 and b of length 5, output[4] = a[0] ^ b[4]. Both arrays must be non-empty for the
     * modulo.
     */
    public static byte[] xorBytes(byte[] a, byte[] b) {
        byte[] output = new byte[Math.max(a.length, b.length)];

        for (int i = 0; i < output.length; i++) {
            byte aByte = a[i % a.length];
            byte bByte = b[i % b.length];

            byte result = (byte) (aByte ^ bByte);

            output[i] = result;
        }

        return output;
    }

	/**
	 * Returns null when the platform lacks SHA-256. getBytes uses the default charset, which for
	 * the ASCII strings passed here gives the same bytes everywhere.
	 */
	public static byte[] sha256(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			return md.digest(input.getBytes());
		} catch (NoSuchAlgorithmException e) {
			Logger.logError(TAG, e.toString());
			return null;
		}
	}
	
	/**
	 * Whole values drop the decimals, so 3.0 gives "3" and 2.5 gives "2.50", using the default
	 * locale's decimal separator.
	 */
	public static String formatDecimal(float decimal) {
		if (decimal % 1 == 0) {
			return String.format(Locale.getDefault(), "%.0f", decimal);
		} else {
			return String.format(Locale.getDefault(), "%.2f", decimal);
		}
	}

    /**
     * from goes to formatTimeRemaining as the target time and to as the current time.
     */
    public static String formatRemaining(final Context context, final Date from, final Date to, final boolean useTags) {
		return formatTimeRemaining(context, from, to, useTags);
	}
	
	/**
	 * Floors to a 300-second boundary, e.g. 1000 gives 900.
	 */
	public static long roundDownToFiveMinutes(long ut) {
		long ts = 5 * 60;
		long tTs = (ut / ts) * ts;
		return tTs;
	}
	
	/**
	 * A start later today shows just HH:mm with the hours hint; any other day uses the day hint
	 * and the date pattern from resources. The filled string is parsed as HTML by CustomHtml.
	 */
	public static Spanned formatBeginsWarning(final Context context, final Date startTime) {
		boolean isToday = TimeFormat.isToday(startTime);
		return CustomHtml.fromHtml(
				context, 
				getFormattedString(
						context, 
						isToday ? R.string.tickets_active_validity_begins_warning_hours_hint : R.string.tickets_active_validity_begins_warning_day_hint, 
						TimeFormat.formatPattern(startTime, isToday ? "HH:mm" : getStringById(context, R.string.tickets_active_date_format))));
	}

	public static Spanned formatBeginsWarningForInstant(final Context context, final DateTime startTime) {
		return formatBeginsWarning(context, new Date(startTime.getMillis()));
	}
	
	public static String getStringById(final Context context, final int resId) {
		return context.getString(resId);
	}
	
	public static String getFormattedString(final Context context, final int resId, final Object... args) {
		return context.getString(resId, args);
	}
	
	/**
	 * Within one day the end shows only HH:mm, e.g. "date 10:00 - 12:00"; across days both ends
	 * get the full date-time. Either bound null yields an empty string.
	 */
	public static String formatValidityRange(final DateTime startTime, final DateTime endTime) {
		if (startTime != null && endTime != null) {
			String from = TimeFormat.formatDateTime(new Date(startTime.getMillis()));
			String to;
			if (TimeFormat.isSameDay(new Date(startTime.getMillis()), new Date(endTime.getMillis()))) {
				to = TimeFormat.formatPattern(new Date(endTime.getMillis()), "HH:mm");
			} else {
				to = TimeFormat.formatDateTime(new Date(endTime.getMillis()));
			}
			return from + " - " + to;
		}
		return "";
	}
	
	/**
	 * Picks one of three messages by where the server's current time falls against from and to;
	 * the Duration totals choose the branch.
	 */
	public static String formatHistoryTime(Context context, DateTime from, DateTime to) {
		if(from == null && to == null) {
			return "";
		}
		
		//compare the current server time with the validity window
		TicketCalendar now = ServerTime.getInstance().nowTimestamp();
		if(now.isBefore(from)) {
			//validity has not begun yet
			Duration untillBeginning = new Duration(now, from);
			// Any full day or hour left shows the start date instead of a countdown; for example
			// 45 minutes away gives totalHours 0 and totalMinutes 45, so "in 45 minutes".
			if(untillBeginning.totalDays() > 0L || untillBeginning.totalHours() > 0L) {
				//an hour or more away: show the start date
				return context.getString(R.string.tickets_history_from_time, TimeFormat.formatInstant(from, context.getString(R.string.tickets_active_date_format)));
			} else if(untillBeginning.totalMinutes() > 0L) {
				//begins in minutes
				return context.getString(R.string.tickets_history_in_time, String.valueOf(untillBeginning.totalMinutes()), context.getString(R.string.tickets_history_minutes));
			} else {
				//begins in seconds
				return context.getString(R.string.tickets_history_in_time, String.valueOf(untillBeginning.totalSeconds()), context.getString(R.string.tickets_history_seconds));
			}
		} else if(now.isAfter(from) && now.isBefore(to)){
			//ticket currently valid
			Duration remaining = new Duration(now, to);
			// The Duration totals choose the branch, and RemainingTime supplies the smaller units
			// shown beside the largest.
			RemainingTime remainingTime = new RemainingTime(remaining);
			String time = "";
            // Two units are always shown, from days and hours down to minutes and seconds; under a
            // minute shows seconds alone.
            if (remaining.totalDays() > 0L) {
				time += remaining.totalDays() + " " + context.getString(R.string.tickets_history_days);
				time += " " + remainingTime.getHours() + " " + context.getString(R.string.tickets_history_hours);
			} else if (remaining.totalHours() > 0L) {
                time += remainingTime.getHours() + " " + context.getString(R.string.tickets_history_hours);
				time += " " + remainingTime.getMinutes() + " " + context.getString(R.string.tickets_history_minutes);
			} else if (remaining.totalMinutes() > 0L) {
				//less than an hour left
                time += remainingTime.getMinutes() + " " + context.getString(R.string.tickets_history_minutes);
				time += " " + remainingTime.getSeconds() + " " + context.getString(R.string.tickets_history_seconds);
			} else {
				//less than a minute left
				time += remainingTime.getSeconds() + " " + context.getString(R.string.tickets_history_seconds);
			}
			// The built phrase fills the remaining-time resource.
			return context.getString(R.string.tickets_history_time_remaining, time);
		} else {
			//here only expired tickets
			return context.getString(R.string.tickets_history_validity_over, TimeFormat.formatInstant(to, context.getString(R.string.tickets_active_date_format)));
		}
	}

    /**
     * Routes days through formatDurationText with null minutes, so the days branch is taken.
     */
    public static String formatDuration(final Context context, final Integer days, final boolean useTags) {
        return formatDurationText(context, null, days, useTags);
    }

    /**
     * Empty or null code returns null. Otherwise the code comes back with a "TS:" segment of four
     * characters plus "*", or with no TS segment when the inputs do not qualify.
     */
    public static String appendTimestampSignature(String code, final String tsSec, final long ut) {
        if (!TextUtils.isEmpty(code)) {
            StringBuilder sb = new StringBuilder();
            // Non-greedy, so group 1 is the text between the first "SG:" and the next asterisk.
            String tsContentWithAstrix = "SG:(.*?)\\*";
            Pattern pattern = Pattern.compile(tsContentWithAstrix);
            Matcher matcher = pattern.matcher(code);
            String ts = "";
            if (matcher.find()) {
                ts = matcher.group(1);
            }
            // ts must be longer than 31 characters because each picked index is a base32Hex value
            // from 0 to 31.
            if (!TextUtils.isEmpty(tsSec) && !TextUtils.isEmpty(ts) && ts.length() > 31) {
                byte[] tth = timeKeyDigest(ut);
                // SHA-256 gives 32 bytes, so the XOR result is at least 32 bytes and its base32Hex
                // text has far more than four characters.
                byte[] result = xorBytes(BaseEncoding.base32().decode(tsSec.toUpperCase()), tth);
                String signature = BaseEncoding.base32Hex().encode(result);
                if (signature != null && signature.length() >= 4) {
                    char[] signatureCharacters = new char[4];
                    signature.getChars(0, 4, signatureCharacters, 0);
                    sb.append("TS:");
                    // each signature character selects a character of the SG content
                    for (char c : signatureCharacters) {
                        // For example, a signature starting with 'A' uses index 10, so
                        // ts.charAt(10) is appended.
                        sb.append(ts.charAt(BASE32_DIGITS.indexOf(c)));
                    }
                    sb.append("*");
                }
            }
            // The pattern matches from the first "TS" to the end of that line, so an existing
            // segment is replaced; when sb is empty the old segment is simply removed.
            if (code.contains("TS:")) {
                //replace last part
                return code.replaceAll("TS.*", sb.toString());
            }
            return code + sb;
        }
        return null;
    }

    /**
     * The minutes/seconds phrase fills the warning-title resource.
     */
    public static String getActiveWarningTitle(Context context, int minutesRemaining, int secondsRemaining) {
        return getFormattedString(context, R.string.tickets_active_warning_title_hint, formatRemainingMinutesSeconds(context, minutesRemaining, secondsRemaining));
    }

    public static String formatRemainingMinutesSeconds(Context context, int minutesRemaining, int secondsRemaining) {
        StringBuilder builder = new StringBuilder();

        if (minutesRemaining > 0) {
            builder.append(getFormattedString(context, R.string.tickets_minutes_remaining, minutesRemaining));
            builder.append(" ");
        }

        // secondsRemaining of 60 or more is treated as a total and the minutes are subtracted,
        // e.g. 2 minutes and 135 gives 15. Smaller values are used as they are, and seconds are
        // appended even when 0.
        int seconds = secondsRemaining >= 60 ? (int) (secondsRemaining - TimeUnit.MINUTES.toSeconds(minutesRemaining)) : secondsRemaining;
        builder.append(getFormattedString(context, R.string.tickets_seconds_remaining, seconds));
        return builder.toString();
    }

    // shows at most two non-zero units, starting from the largest one
    public static String formatTimeRemaining(final Context context, final Date targetTime, final Date currentTime, final boolean useTags) {
        // num holds the value of the first unit included; it picks the plural form of the final
        // hint, while the "<b>" tag is opened before that unit and closed before returning. The
        // order is years, months, days, hours, then minutes, skipping zeros, so 1 year, 0 months,
        // 5 days gives "1 year 5 days".
        StringBuilder resultBuilder = new StringBuilder();
        int num = 0;
        int segmentsCount = 0;

        // Target first, then current time, as RemainingTime expects; TimeUtils.fullPrecision() is
        // passed as the precision.
        RemainingTime remainingTime = new RemainingTime(new DateTime(targetTime.getTime(), TimeZones.DEFAULT), new DateTime(currentTime.getTime(), TimeZones.DEFAULT), TimeUtils.fullPrecision());
        int remainingYears = remainingTime.getYears();
        int remainingMonths = remainingTime.getMonths();
        int remainingDays = remainingTime.getDays();
        int remainingHours = remainingTime.getHours();
        int remainingMinutes = remainingTime.getMinutes();
        int remainingSeconds = remainingTime.getSeconds();

        boolean isIncluded = false;

        if(remainingYears > 0) {
            if(useTags) {
                resultBuilder.append("<b>");
            }
            num = remainingYears;
            resultBuilder.append(getPluralString(context, R.plurals.tickets_years_remaining, remainingYears));
            resultBuilder.append(" ");
            isIncluded = true;
            segmentsCount++;
        }
        if(remainingMonths > 0) {
            if(!isIncluded) {
                if(useTags) {
                    resultBuilder.append("<b>");
                }
                num = remainingMonths;
                isIncluded = true;
            }
            resultBuilder.append(getPluralString(context, R.plurals.tickets_months_remaining, remainingMonths));
            resultBuilder.append(" ");
            segmentsCount++;
        }

        // Reaching two units returns at once, so smaller units are never added.
        if (segmentsCount == 2) {
            if(useTags) {
                resultBuilder.append("</b>");
            }
            return getPluralStringWithText(context, R.plurals.tickets_remaining_hint, num, resultBuilder.toString().trim());
        }

        if(remainingDays > 0) {
            if(!isIncluded) {
                if(useTags) {
                    resultBuilder.append("<b>");
                }
                num = remainingDays;
                isIncluded = true;
            }
            resultBuilder.append(getPluralString(context, R.plurals.tickets_days_remaining, remainingDays));
            resultBuilder.append(" ");
            segmentsCount++;
        }

        if (segmentsCount == 2) {
            if(useTags) {
                resultBuilder.append("</b>");
            }
            return getPluralStringWithText(context, R.plurals.tickets_remaining_hint, num, resultBuilder.toString().trim());
        }

        if(remainingHours > 0) {
            if(!isIncluded) {
                if(useTags) {
                    resultBuilder.append("<b>");
                }
                isIncluded = true;
                num = remainingHours;
            }
            resultBuilder.append(getFormattedString(context, R.string.tickets_hours_remaining, remainingHours));
            resultBuilder.append(" ");
            segmentsCount++;
        }

        if (segmentsCount == 2) {
            if(useTags) {
                resultBuilder.append("</b>");
            }
            return getPluralStringWithText(context, R.plurals.tickets_remaining_hint, num, resultBuilder.toString().trim());
        }

        if(remainingMinutes > 0) {
            if(!isIncluded) {
                if(useTags) {
                    resultBuilder.append("<b>");
                }
                isIncluded = true;
                num = remainingMinutes;
            }
            resultBuilder.append(getFormattedString(context, R.string.tickets_minutes_remaining, remainingMinutes));
            resultBuilder.append(" ");
            segmentsCount++;
        }

        if (segmentsCount == 2) {
            if(useTags) {
                resultBuilder.append("</b>");
            }
            return getPluralStringWithText(context, R.plurals.tickets_remaining_hint, num, resultBuilder.toString().trim());
        }

        // A lone hour count with zero minutes ends here without seconds, e.g. 3 h 0 m 20 s gives
        // just the hours.
        if(remainingHours > 0 && remainingMinutes == 0) {
            if(useTags) {
                resultBuilder.append("</b>");
            }
            return getPluralStringWithText(context, R.plurals.tickets_remaining_hint, num, resultBuilder.toString().trim());
        }

        // Nothing larger was included, so seconds alone become the first unit; when everything is
        // zero this yields 0 seconds with num 0.
        if(!isIncluded) {
            if(useTags) {
                resultBuilder.append("<b>");
            }
            num = remainingSeconds;
        }
        // After one larger unit other than the whole-hour case above, seconds become the second
        // unit, e.g. 5 days 0 h 0 m 12 s gives days and seconds.
        resultBuilder.append(getFormattedString(context, R.string.tickets_seconds_remaining, remainingSeconds));
        if(useTags) {
            resultBuilder.append("</b>");
        }
        return getPluralStringWithText(context, R.plurals.tickets_remaining_hint, num, resultBuilder.toString().trim());
    }

    /**
     * tth is base32-decoded in uppercase, XORed with the current 30-second window digest, and
     * re-encoded with standard base32, not base32Hex. Empty or null input returns null.
     */
    public static String computeSignature(String tth, long ut) {
        if (!TextUtils.isEmpty(tth)) {
            byte[] tth_digest = timeKeyDigest(ut);
            byte[] bs = BaseEncoding.base32().decode(tth.toUpperCase());
            Logger.logDebug(TAG,"Unix time stamp: "+ ut);
            byte[] result = xorBytes(bs, tth_digest);
            return BaseEncoding.base32().encode(result);
        }
        return null;
    }

    /**
     * Returns the same drawable for any ticket passed in.
     */
    public static int getTicketIconRes(DukTicket ticket) {
        return R.drawable.ic_duk_ticket;
    }
}
