package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r5.o_2;

import sc.c_2;

import app.util.JsonUtils;
import app.util.TimeConstants;

@Keep
public class EswsPrefs$EswsPrefsPassengerInfo extends ApiBase$ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPrefsPassengerInfo readFrom(ParcelReader in) {
            return new EswsPrefs$EswsPrefsPassengerInfo(in);
        }

        @Override
        public EswsPrefs$EswsPrefsPassengerInfo[] newArray(int size) {
            return new EswsPrefs$EswsPrefsPassengerInfo[size];
        }
    };
    final private o_2 reducId;
    final private int passengerId;
    final private String name;
    final private String surname;
    final private int flags;
    final private c_2 birthdate;

    public EswsPrefs$EswsPrefsPassengerInfo(o_2 reducId, int passengerId, String name, String surname, int flags, c_2 birthdate) {
        this.reducId = reducId;
        this.passengerId = passengerId;
        this.name = name;
        this.surname = surname;
        this.flags = flags;
        this.birthdate = birthdate;
    }

    /**
     * Each element of "reducId" must be an integer, or getInt throws and the whole parse fails.
     */
    public EswsPrefs$EswsPrefsPassengerInfo(JSONObject json) throws JSONException {
        o_2.a_2 b = new o_2.a_2();
        JSONArray reducIdJArray = JsonUtils.optJsonArray(json, "reducId");
        for (int i = 0; i < reducIdJArray.length(); i++) {
            b.a(reducIdJArray.getInt(i));
        }
        reducId = b.k();
        passengerId = json.optInt("passengerId");
        name = JsonUtils.optStringOrEmpty(json, "name");
        surname = JsonUtils.optStringOrEmpty(json, "surname");
        flags = json.optInt("flags");
        // org.json isNull is true for both an absent and a null key, so either one yields the
        // EPOCH sentinel.
        birthdate = !json.isNull("birthdate") ? CrwsUtils.parseDateTimeLenient(json.getString("birthdate")) : TimeConstants.EPOCH;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray reducIdJArray = new JSONArray();
        Iterator iterator = reducId.i_3();
        while (iterator.hasNext()) {
            reducIdJArray.put(((Integer) iterator.next()).intValue());
        }
        json.put("reducId", reducIdJArray);
        json.put("passengerId", passengerId);
        json.put("name", name);
        json.put("surname", surname);
        json.put("flags", flags);

        // EPOCH means "no birthdate", so the key is left out and reads back as EPOCH again.
        if (!birthdate.equals(TimeConstants.EPOCH)) {
            json.put("birthdate", CrwsUtils.formatDateTime(birthdate));
        }
        return json;
    }

    public c_2 getBirthdate() {
        return birthdate;
    }

    public int getFlags() {
        return flags;
    }

    public String getName() {
        return name;
    }

    public int getPassengerId() {
        return passengerId;
    }

    public o_2 getReducId() {
        return reducId;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * Field order must match save().
     */
    public EswsPrefs$EswsPrefsPassengerInfo(ParcelReader in) {
        reducId = in.readIntegers();
        passengerId = in.readInt();
        name = in.readString();
        surname = in.readString();
        flags = in.readInt();
        birthdate = in.readDateTime();
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        out.writeIntegers(reducId);
        out.write(passengerId);
        out.write(name);
        out.write(surname);
        // this.flags is required here because the flags parameter shadows the field.
        out.write(this.flags);
        out.write(birthdate);
    }
}
