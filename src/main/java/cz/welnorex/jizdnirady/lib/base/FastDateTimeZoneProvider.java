package cz.welnorex.jizdnirady.lib.base;

import time.Zone;

import org.joda.time.tz.Provider;

import java.util.Arrays;
import java.util.Date;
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

		// The offset is taken at the current moment, not at any converted date. For example,
		// Europe/Prague in summer gives 3600000 + 3600000 = 7200000 ms.
		int time = tz.getRawOffset();
		if (tz.inDaylightTime(new Date())) {
			time += tz.getDSTSavings();
		}

		return Zone.forOffsetMillis(time);
	}

	@Override
	public Set<String> getAvailableIDs() {
		return availableIds;
	}
}
