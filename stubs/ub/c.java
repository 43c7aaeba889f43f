package ub;

import org.joda.time.ReadableInstant;

/** Joda-Time's AbstractInstant under its shrunk name: f = isAfter. */
public interface c extends ReadableInstant {

	boolean f(ReadableInstant other);
}
