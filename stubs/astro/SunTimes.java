package astro;

import java.util.Calendar;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import geo.GeoLocation;

/** Official sunrise and sunset at a place on a date, handed on to the SunriseSunsetCalculator library. */
public class SunTimes extends SunriseSunsetCalculator {

	public SunTimes(GeoLocation location, String timeZoneId) {
		super(location, timeZoneId);
	}

	public Calendar getSunrise(Calendar date) {
		return getOfficialSunriseCalendarForDate(date);
	}

	public Calendar getSunset(Calendar date) {
		return getOfficialSunsetCalendarForDate(date);
	}
}
