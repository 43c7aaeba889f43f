package sc;

import org.joda.time.ReadableDateTime;

/** Joda-Time's ReadableDateTime under its shrunk name, with the shrunk field getters. */
public interface w_2 extends ReadableDateTime {

	/** year, month, day, hour, day of week and minute of day */
	int A();

	int m();

	int C();

	int F();

	int h();

	int v();

	String E(String pattern);

	time.DateTime d();
}
