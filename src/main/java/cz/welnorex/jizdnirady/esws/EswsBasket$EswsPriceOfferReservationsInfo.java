package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import t5.i_2;

import json.JsonHelper;

public class EswsBasket$EswsPriceOfferReservationsInfo extends ApiBase$ApiParcelable {

    private final int minCount;
    private final int maxCount;
    private final i_2 reservationTypes;

    public EswsBasket$EswsPriceOfferReservationsInfo(JSONObject json) throws JSONException {
        // optInt gives 0 when a key is missing or not numeric, so both counts default to 0.
        this.minCount = json.optInt("minCount");
        this.maxCount = json.optInt("maxCount");
        r0.i_2.e(4, "initialCapacity");
        Object[] reservationTypesArray = new Object[4];
        JSONArray reservationTypesJSON = JsonHelper.getJsonArray("reservationTypes", json);
        int reservationTypesCount = 0;
        for (int i = 0; i < reservationTypesJSON.length(); i++) {
            EswsBasket$EswsReservationType type = new EswsBasket$EswsReservationType(reservationTypesJSON.getJSONObject(i));
            // grow the backing array when it is full
            if (reservationTypesArray.length < reservationTypesCount + 1) {
                reservationTypesArray = Arrays.copyOf(reservationTypesArray, t5.b.c(reservationTypesArray.length, reservationTypesCount + 1));
            }
            reservationTypesArray[reservationTypesCount++] = type;
        }
        this.reservationTypes = i_2.h(reservationTypesCount, reservationTypesArray);
    }

    public int getMinCount() {
        return this.minCount;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public i_2 getReservationTypes() {
        return this.reservationTypes;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("minCount", this.minCount);
        // stores maxCount and returns a new empty array
        JSONArray reservationTypesJSON = com.albedor.threeds.sdk.infrastructure.b.t(json, "maxCount", this.maxCount);
        t5.e reservationTypesIterator = this.reservationTypes.listIterator(0);
        while (reservationTypesIterator.hasNext()) {
            reservationTypesJSON.put(((EswsBasket$EswsReservationType) reservationTypesIterator.next()).createJSON());
        }
        json.put("reservationTypes", reservationTypesJSON);
        return json;
    }

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(8);

    /**
     * Returns true in three cases: the list is empty; the list has exactly one type and that type
     * is -1, 0 or 3; or officialName matches the fixed name case-insensitively and the first type
     * is 1.
     */
    public boolean reservationNotPossible ( String officialName){

        // && binds tighter than ||. The name check still applies when there are several types, but
        // only the first type is tested. The isEmpty check short-circuits first, so get(0) is
        // never reached on an empty list. officialName is dereferenced only when the earlier
        // conditions are false.
        return this.getReservationTypes().isEmpty() || this.getReservationTypes().size() == 1 && (((EswsBasket$EswsReservationType) this.getReservationTypes().get(0)).getType() == -1 || ((EswsBasket$EswsReservationType) this.getReservationTypes().get(0)).getType() == 0 || ((EswsBasket$EswsReservationType) this.getReservationTypes().get(0)).getType() == 3) || officialName.equalsIgnoreCase("ZSSK") && ((EswsBasket$EswsReservationType) this.getReservationTypes().get(0)).getType() == 1;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // The reader constructor reads minCount, maxCount and then the list, so keep this order.
        writer.write(this.minCount);
        writer.write(this.maxCount);
        writer.write(this.reservationTypes, flags);
    }

    public EswsBasket$EswsPriceOfferReservationsInfo(ParcelReader reader) {
        this.minCount = reader.readInt();
        this.maxCount = reader.readInt();
        this.reservationTypes = reader.readImmutableList(EswsBasket$EswsReservationType.CREATOR);
    }
}
