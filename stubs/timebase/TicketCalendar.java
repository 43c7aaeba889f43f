package timebase;

import org.joda.time.ReadableDateTime;

/** A date-time as the ticket screens compare it; see time.DateTime. */
public interface TicketCalendar extends ReadableDateTime {
}
