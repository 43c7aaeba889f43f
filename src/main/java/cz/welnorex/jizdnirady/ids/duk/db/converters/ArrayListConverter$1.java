/*
 * A Gson TypeToken subclass that captures the generic type ArrayList<String>, which erasure would
 * otherwise lose.
 */
package cz.welnorex.jizdnirady.ids.duk.db.converters;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ArrayListConverter$1 extends TypeToken<ArrayList<String>> {
    public ArrayListConverter$1() {
    }
}
