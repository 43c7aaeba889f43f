package cz.welnorex.jizdnirady.lib.base;

import time.Zone;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class FastDateTimeZoneProvider implements Provider {

	public static final Set<String> availableIds = new HashSet<String>();

	static {
		availableIds.addAll(Arrays.asList(TimeZone.getAvailableIDs()));
	}

	@Override
	public Zone getZone(final String id) {

		if (id == null) {
			return Zone.DEFAULT;
		}

		String t = id;
		// An id such as "+01:00" becomes "GMT+01:00", the custom form TimeZone accepts.
		if (id.startsWith("+") || id.startsWith("-")) {
			t = "GMT" + id;
		}

		TimeZone tz = TimeZone.getTimeZone(t);
		if (tz == null) {
			return Zone.DEFAULT;
		}

		// The offset is taken at each converted instant, so a winter date stays in winter time while
		// it is summer now. For example, Europe/Prague gives 3600000 ms in January and 7200000 ms in July.
		return new Zone(new DateTimeZone(id) {
			@Override
			public String getNameKey(long instant) {
				return null;
			}

			@Override
			public int getOffset(long instant) {
				return tz.getOffset(instant);
			}

			@Override
			public int getStandardOffset(long instant) {
				return tz.getRawOffset();
			}

			@Override
			public boolean isFixed() {
				return false;
			}

			// TimeZone names no transitions: the instant itself, as Joda answers when there is none.
			@Override
			public long nextTransition(long instant) {
				return instant;
			}

			@Override
			public long previousTransition(long instant) {
				return instant;
			}

			@Override
			public boolean equals(Object other) {
				return other != null && other.getClass() == getClass() && getID().equals(((DateTimeZone) other).getID());
			}
		});
	}

	@Override
	public Set<String> getAvailableIDs() {
		return availableIds;
	}
}
