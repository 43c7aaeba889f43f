/*
 * Readers for org.json objects that replace a missing or mistyped value with an empty array, an
 * empty object or "". The remaining methods are alternate names that delegate to these.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtils {

  public static JSONArray optJsonArray(JSONObject json, String key) {
    // optJSONArray returns null both for a missing key and for a value that isn't an array. Either
    // way the caller gets a new empty array.
    JSONArray result = json.optJSONArray(key);
    if (result == null) {
      result = new JSONArray();
    }
    return result;
  }

  public static JSONObject optJsonObject(JSONObject json, String key) {
    JSONObject result = json.optJSONObject(key);
    if (result == null) {
      result = new JSONObject();
    }
    return result;
  }

  public static String optStringOrEmpty(JSONObject json, String key) {
    // isNull is true for a missing key and for an explicit JSON null. Otherwise optString converts
    // the value, so the number 5 reads as "5".
    if (json.isNull(key)) {
      return "";
    }
    return json.optString(key);
  }

  /**
   * The other readers, json first. The array and object forms give an empty value for a missing
   * key (their callers read the result unchecked); getString gives null.
   */
  public static JSONArray getArray(JSONObject json, String key) {
    return optJsonArray(json, key);
  }

  public static JSONArray getJsonArray(JSONObject json, String key) {
    return optJsonArray(json, key);
  }

  public static JSONObject getObject(JSONObject json, String key) {
    return optJsonObject(json, key);
  }

  public static String getString(JSONObject json, String key) {
    // Same check as optStringOrEmpty, but missing or JSON null gives null instead of "".
    return json.isNull(key) ? null : json.optString(key);
  }

  public static JSONArray optJSONArray(JSONObject json, String key) {
    return optJsonArray(json, key);
  }

  public static JSONObject optJSONObject(JSONObject json, String key) {
    return optJsonObject(json, key);
  }

  public static String optString(JSONObject json, String key) {
    return optStringOrEmpty(json, key);
  }

}
