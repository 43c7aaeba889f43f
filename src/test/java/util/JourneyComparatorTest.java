package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Equality of journeys' parts treats absent values alike, and equal values hash alike. */
public class JourneyComparatorTest {

	@Test
	public void nullsAreEqualOnlyToNull() {
		assertTrue(JourneyComparator.areEqual(null, null));
		assertFalse(JourneyComparator.areEqual("Praha", null));
		assertFalse(JourneyComparator.areEqual(null, "Praha"));
		assertTrue(JourneyComparator.areEqualStrings("Praha", new String("Praha")));
		assertFalse(JourneyComparator.isEqualText("Praha", "Brno"));
	}

	@Test
	public void equalValuesHashAlike() {
		assertEquals(0, JourneyComparator.hashOf(null));
		assertEquals(JourneyComparator.hashOf(new String[] { "a", "b" }), JourneyComparator.hashOf(new String[] { "a", "b" }));
		assertEquals("x".hashCode(), JourneyComparator.hash("x"));
	}
}
