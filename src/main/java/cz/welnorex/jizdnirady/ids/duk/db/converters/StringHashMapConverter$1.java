/*
 * A Gson TypeToken subclass that captures HashMap<String, String>, so the generic key and value
 * types are available when the map is read back.
 */
package cz.welnorex.jizdnirady.ids.duk.db.converters;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringHashMapConverter$1 extends TypeToken<HashMap<String, String>> {
    public StringHashMapConverter$1() {
    }
}
