package json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values from server JSON, key first. The string get and read forms give null for a missing
 * key or a JSON null; the array and object forms (their callers read the result unchecked) and the
 * opt forms give an empty string, array or object instead.
 */
public abstract class JsonHelper {

	public static String getString(String key, JSONObject json) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public static JSONArray getArray(String key, JSONObject json) {
		return optArray(key, json);
	}

	public static JSONObject getObject(String key, JSONObject json) {
		return optObject(key, json);
	}

	public static String optString(String key, JSONObject json) {
		return json.isNull(key) ? "" : json.optString(key);
	}

	public static JSONArray optArray(String key, JSONObject json) {
		JSONArray array = json.optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	public static JSONObject optObject(String key, JSONObject json) {
		JSONObject object = json.optJSONObject(key);
		return object != null ? object : new JSONObject();
	}

	public static String readString(String key, JSONObject json) {
		return getString(key, json);
	}

	public static String getJsonString(String key, JSONObject json) {
		return getString(key, json);
	}

	public static String getOptionalString(String key, JSONObject json) {
		return getString(key, json);
	}

	public static JSONArray getJSONArray(String key, JSONObject json) {
		return getArray(key, json);
	}

	public static JSONArray getJsonArray(String key, JSONObject json) {
		return getArray(key, json);
	}

	public static JSONArray readJsonArray(String key, JSONObject json) {
		return getArray(key, json);
	}

	public static JSONObject getJSONObject(String key, JSONObject json) {
		return getObject(key, json);
	}

	public static JSONObject getJsonObject(String key, JSONObject json) {
		return getObject(key, json);
	}

	public static JSONArray optJSONArray(String key, JSONObject json) {
		return optArray(key, json);
	}

	public static JSONArray optJsonArray(String key, JSONObject json) {
		return optArray(key, json);
	}

	public static JSONObject optJSONObject(String key, JSONObject json) {
		return optObject(key, json);
	}

	public static JSONObject optJsonObject(String key, JSONObject json) {
		return optObject(key, json);
	}

	public static JSONObject optNestedString(String key, JSONObject json) {
		return optObject(key, json);
	}
}
