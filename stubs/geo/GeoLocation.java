package geo;

import com.luckycatlabs.sunrisesunset.dto.Location;

/** A place by latitude and longitude, handed on to the SunriseSunsetCalculator library. */
public class GeoLocation extends Location {

	public GeoLocation(String latitude, String longitude) {
		super(latitude, longitude);
	}
}
