package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r5.o_2;

import sc.c_2;

import app.util.JsonUtils;

@Keep
public class EswsPrefs$EswsPrefsPassengersInfo extends ApiBase$ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPrefsPassengersInfo readFrom(ParcelReader in) {
            return new EswsPrefs$EswsPrefsPassengersInfo(in);
        }

        @Override
        public EswsPrefs$EswsPrefsPassengersInfo[] newArray(int size) {
            return new EswsPrefs$EswsPrefsPassengersInfo[size];
        }
    };
    final private o_2 passengers;
    final private c_2 timestamp;

    public EswsPrefs$EswsPrefsPassengersInfo(JSONObject json) throws JSONException {
        o_2.a_2 b = new o_2.a_2();
        JSONArray passengersJArray = JsonUtils.optJsonArray(json, "passengers");
        for (int i = 0; i < passengersJArray.length(); i++) {
            // A passenger entry that fails to parse throws, and no list is built.
            b.a(new EswsPrefs$EswsPrefsPassengerInfo(passengersJArray.getJSONObject(i)));
        }
        passengers = b.k();

        String dateTimeString = JsonUtils.optStringOrEmpty(json, "timeStamp");
        // A missing or empty "timeStamp" is replaced by the current time, so each parse of such
        // data yields a different timestamp.
        timestamp = !dateTimeString.equals("") ? CrwsUtils.parseIsoDateTime(dateTimeString) : new c_2(System.currentTimeMillis());
    }

    public o_2 getPassengers() {
        return passengers;
    }

    public c_2 getTimestamp() {
        return timestamp;
    }

    /**
     * Field order must match save(). The list is read back with the passenger CREATOR.
     */
    public EswsPrefs$EswsPrefsPassengersInfo(ParcelReader in) {
        passengers = in.readImmutableList(EswsPrefs$EswsPrefsPassengerInfo.CREATOR);
        timestamp = in.readDateTime();
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        out.write(passengers, flags);
        out.write(timestamp);
    }
}
