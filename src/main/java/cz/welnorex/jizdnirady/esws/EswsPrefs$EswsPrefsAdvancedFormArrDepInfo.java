package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import collection.ItemList;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Iterator;

import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the integer trTypes list. It round-trips through both JSON and the parcel.
 */
@Keep
public class EswsPrefs$EswsPrefsAdvancedFormArrDepInfo extends ApiBase$ApiParcelable {
    private final ItemList trTypes;

    public EswsPrefs$EswsPrefsAdvancedFormArrDepInfo(JSONObject obj) throws JSONException {
        ItemList.Builder trTypesBuilder = new ItemList.Builder();
        JSONArray trTypesArr = JsonUtils.optJsonArray(obj, "trTypes");
        for (int i = 0; i < trTypesArr.length(); i++) {
            // An element that can't be read as an int throws JSONException and fails the whole
            // parse.
            trTypesBuilder.add(trTypesArr.getInt(i));
        }
        // The builder keeps the JSON array order.
        trTypes = trTypesBuilder.build();
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject ret = new JSONObject();

        JSONArray trTypesArr = new JSONArray();
        // Items come back as Integers in stored order, so [2, 5] in gives {"trTypes":[2,5]} out.
        Iterator trTypesIterator = trTypes.itemIterator();
        while (trTypesIterator.hasNext()) {
            trTypesArr.put(((Integer) trTypesIterator.next()).intValue());
        }
        ret.put("trTypes", trTypesArr);

        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EswsPrefs$EswsPrefsAdvancedFormArrDepInfo that = (EswsPrefs$EswsPrefsAdvancedFormArrDepInfo) o;
        // Equal when both lists are null or the lists are equal. hashCode uses the same field to
        // stay consistent.
        return !(trTypes != null ? !trTypes.equals(that.trTypes) : that.trTypes != null);
    }

    @Override
    public int hashCode() {
        return trTypes != null ? trTypes.hashCode() : 0;
    }

    public ItemList getTrTypes() {
        return trTypes;
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        // writeIntegers pairs with readIntegers in the reading constructor.
        out.writeIntegers(trTypes);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPrefsAdvancedFormArrDepInfo readFrom(ParcelReader reader) {
            return new EswsPrefs$EswsPrefsAdvancedFormArrDepInfo(reader);
        }

        @Override
        public EswsPrefs$EswsPrefsAdvancedFormArrDepInfo[] newArray(int size) {
            return new EswsPrefs$EswsPrefsAdvancedFormArrDepInfo[size];
        }
    };

    public EswsPrefs$EswsPrefsAdvancedFormArrDepInfo(ParcelReader reader) {
        trTypes = reader.readIntegers();
    }
}
