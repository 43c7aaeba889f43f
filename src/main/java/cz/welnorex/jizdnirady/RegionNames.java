package cz.welnorex.jizdnirady;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Readable names for the country and district shortcuts of a compound place name
 * ("name;#country%district@listId"). No district table ships with the app, so a district
 * shortcut finds no name and is left out; countries are named by the system locale data.
 */
public class RegionNames {

    /** District names by upper-case country code, then by upper-case district shortcut. */
    public static final Map<String, Map<String, String>> DISTRICTS_BY_COUNTRY = new HashMap<String, Map<String, String>>() {
        @Override
        public Map<String, String> get(Object country) {
            Map<String, String> districts = super.get(country);
            return districts != null ? districts : Collections.<String, String>emptyMap();
        }
    };

    public static String getCountryName(Context context, String country) {
        if (country.isEmpty()) {
            return "";
        }
        String name = new Locale("", country).getDisplayCountry(context.getResources().getConfiguration().locale);
        return name.isEmpty() ? country.toUpperCase() : name;
    }
}
