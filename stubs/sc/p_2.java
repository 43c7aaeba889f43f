package sc;

import java.util.Date;

import org.joda.time.LocalDate;

/** Joda-Time's LocalDate under its shrunk name: t = toDate. */
public class p_2 {

	public final LocalDate date;

	public p_2(int year, int month, int day) {
		date = new LocalDate(year, month, day);
	}

	public Date t() {
		return date.toDate();
	}
}
