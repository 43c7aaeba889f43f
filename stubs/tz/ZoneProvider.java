package tz;

import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

/** Joda-Time's zone Provider under the names the app implements it by. */
public interface ZoneProvider extends Provider {

	time.Zone getOffsetForId(String id);

	Set<String> getAvailableIds();

	@Override
	default DateTimeZone getZone(String id) {
		return getOffsetForId(id);
	}

	@Override
	default Set<String> getAvailableIDs() {
		return getAvailableIds();
	}
}
