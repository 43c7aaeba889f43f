package tc;

import org.joda.time.ReadableDateTime;

/** Joda-Time's ReadableDateTime under another shrunk name: year, month, day, hour and minute. */
public interface a_2 extends ReadableDateTime, sc.y_2 {

	int A();

	int m();

	int C();

	int F();

	int H();
}
