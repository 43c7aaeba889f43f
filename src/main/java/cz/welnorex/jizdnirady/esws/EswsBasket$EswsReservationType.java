package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class EswsBasket$EswsReservationType extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(15);

    private final int type;
    private final String name;

    public EswsBasket$EswsReservationType(JSONObject jsonObject) {
        // optInt gives 0 when "type" is missing or not numeric, so 0 cannot be told apart from
        // absent.
        this.type = jsonObject.optInt("type");
        this.name = JsonHelper.getString("name",jsonObject);
    }

    /**
     * Same order as save: type, then name.
     */
    public EswsBasket$EswsReservationType(ParcelReader process) {
        this.type = process.readInt();
        this.name = process.readString();
    }

    @Override
    public void save(ParcelWriter save, int flags) {
        save.write(this.type);
        save.write(this.name);
    }

    /**
     * Uses the keys the JSON constructor reads. With org.json, a null name drops the "name" key
     * instead of writing null.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject returnValue = new JSONObject();
        returnValue.put("type", this.type);
        returnValue.put("name", this.name);
        return returnValue;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }
}
