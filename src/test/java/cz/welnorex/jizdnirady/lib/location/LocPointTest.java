package cz.welnorex.jizdnirady.lib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The distance the timetable choice measures (nearest timetable within 20 km) and the bounds test of the map. */
public class LocPointTest {

	@Test
	public void distanceIsInMetres() {
		// Praha (50.0755, 14.4378) to Kladno (50.1473, 14.1029): about 25 km
		double d = Math.sqrt(LocPoint.getDistSquare(50.0755, 14.4378, 50.1473, 14.1029));
		assertEquals(25_100, d, 400);
		assertEquals(0, LocPoint.getDistSquare(50, 14, 50, 14), 0);
	}

	@Test
	public void boundsHoldTheirEdgesAndNoInvalidPoint() {
		LocBounds bounds = new LocBounds(new LocPoint(50.0, 14.0), new LocPoint(50.2, 14.6));
		assertTrue(bounds.contains(new LocPoint(50.1, 14.3)));
		assertTrue(bounds.contains(new LocPoint(50.0, 14.6)));
		assertFalse(bounds.contains(new LocPoint(50.3, 14.3)));
		assertFalse(bounds.contains(LocPoint.INVALID));
		assertFalse(new LocBounds(LocPoint.INVALID, LocPoint.INVALID).isValid());
		assertEquals(new LocPoint(50.1, 14.3), bounds.getCenter());
	}
}
