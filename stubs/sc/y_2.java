package sc;

import org.joda.time.ReadableInstant;

/** Joda-Time's ReadableInstant under its shrunk name. */
public interface y_2 extends ReadableInstant {
}
