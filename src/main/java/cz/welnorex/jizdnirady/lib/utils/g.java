package cz.welnorex.jizdnirady.lib.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonUtils;

/** JSON readers under their short names: a = object, b = array, c = string (empty when missing). */
public abstract class g {

	public static JSONObject a(JSONObject json, String key) {
		return JsonUtils.optJsonObject(json, key);
	}

	public static JSONArray b(JSONObject json, String key) {
		return JsonUtils.optJsonArray(json, key);
	}

	public static String c(JSONObject json, String key) {
		return JsonUtils.optStringOrEmpty(json, key);
	}
}
