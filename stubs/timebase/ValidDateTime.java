package timebase;

import org.joda.time.ReadableInstant;

/** A date-time as the trip detail reads it; see time.DateTime. */
public interface ValidDateTime extends ReadableInstant {
}
