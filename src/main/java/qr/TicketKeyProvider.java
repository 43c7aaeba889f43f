package qr;

import app.util.ServerTime;

/**
 * Time for the dynamic QR keys of regional tickets (IDS): a ticket's time keys each cover a
 * window of 300 s starting at their "since" value, in seconds of server time, and the key for now
 * is looked up by that timestamp.
 */
public final class TicketKeyProvider {

    private TicketKeyProvider() {
    }

    /** Server time now, in milliseconds. */
    public static long currentTime() {
        return ServerTime.getInstance().now().getTime();
    }

    /** The key timestamp (seconds) for a time in milliseconds. */
    public static long toTimestamp(long millis) {
        return millis / 1000L;
    }

    public static long keyIndexForTime(long millis) {
        return toTimestamp(millis);
    }
}
