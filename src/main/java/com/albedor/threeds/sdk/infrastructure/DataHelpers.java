package com.albedor.threeds.sdk.infrastructure;

import cz.welnorex.jizdnirady.crws.CrwsPlaces;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small static helpers that the app's data classes call: a hash step, a place-name prefix test and
 * two JSON steps that store a value and start the next array.
 */
public class DataHelpers {

    /**
     * One step of a field-by-field hash: (hash + hashCode(o)) * multiplier.
     */
    public static int hashStep(int hash, int multiplier, Object o) {
        return (hash + Objects.hashCode(o)) * multiplier;
    }

    /**
     * Whether the place's name starts with prefix (for "#loc:", the "my location" place).
     */
    public static boolean nameStartsWith(CrwsPlaces.CrwsTimetableObjectInfo place, String prefix) {
        return place.getItem().getName().startsWith(prefix);
    }

    /**
     * Puts value under key and returns a new empty array for the next field.
     */
    public static JSONArray putAndNewArray(JSONObject json, String key, Object value) throws JSONException {
        json.put(key, value);
        return new JSONArray();
    }

    /**
     * Puts the filled array under key and returns a new empty array for the next field.
     */
    public static JSONArray putArrayAndNewArray(JSONObject json, String key, JSONArray array) throws JSONException {
        json.put(key, array);
        return new JSONArray();
    }
}
