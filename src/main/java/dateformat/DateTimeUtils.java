package dateformat;

/** The journey screens' date texts under another name; see utils.DateFormatter. */
public abstract class DateTimeUtils extends utils.DateFormatter {
}
