package timebase;

import org.joda.time.ReadableDateTime;

/** A date-time or midnight as the billing screen reads it; see time.DateTime and time.Span. */
public interface BaseInstant extends ReadableDateTime {
}
