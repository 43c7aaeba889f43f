package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import t5.i_2;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * One train of a basket offer: its vehicle schemas, place lists, passengers and reservation data.
 * It is built from JSON or from a parcel, and can be written back to either form.
 */
public class EswsBasket$EswsBasketOffersTrainsInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(10);
    private final int connectionTrain;
    private final int freePlaces;
    private final i_2 vehicleSchema;
    private final i_2 vehicleBgSchema;
    private final String vehicleNum;
    private final i_2 places;
    private final i_2 placesDescription;
    private final i_2 passengers;
    private final EswsBasket$EswsPriceOfferReservationsInfo reservationsInfo;
    private final int reservationType;
    private final i_2 placeDetails;

    public EswsBasket$EswsBasketOffersTrainsInfo(JSONObject jsonObject) throws JSONException {
        // optInt yields 0 when the key is absent or not numeric, so 0 also stands for "missing"
        // here and in freePlaces and reservationType.
        this.connectionTrain = jsonObject.optInt("connectionTrain");
        this.freePlaces = jsonObject.optInt("freePlaces");
        r0.i_2.e(4, "initialCapacity");
        // The buffer starts with 4 slots and is resized before each write that would overflow it,
        // so index schemaCount always stays in bounds.
        Object[] schemaItems = new Object[4];
        JSONArray jsonArray = JsonHelper.getArray("vehicleSchema", jsonObject);
        int schemaCount = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            EswsBasket$EswsBasketOffersVehicleSchemaInfo info = new EswsBasket$EswsBasketOffersVehicleSchemaInfo(jsonArray.getJSONObject(i));
            if (schemaItems.length < schemaCount + 1) {
                schemaItems = Arrays.copyOf(schemaItems, t5.b.c(schemaItems.length, schemaCount + 1));
            }
            schemaItems[schemaCount++] = info;
        }
        // Only the first schemaCount slots hold items; the count goes with the array so unused
        // trailing slots are not included.
        this.vehicleSchema = i_2.h(schemaCount, schemaItems);
        r0.i_2.e(4, "initialCapacity");
        Object[] bgSchemaItems = new Object[4];
        JSONArray jsonArray2 = JsonHelper.getArray("vehicleBgSchema", jsonObject);
        int bgSchemaCount = 0;
        for (int i = 0; i < jsonArray2.length(); i++) {
            EswsBasket$EswsBasketOffersVehicleBgSchemaInfo info = new EswsBasket$EswsBasketOffersVehicleBgSchemaInfo(jsonArray2.getJSONObject(i));
            if (bgSchemaItems.length < bgSchemaCount + 1) {
                bgSchemaItems = Arrays.copyOf(bgSchemaItems, t5.b.c(bgSchemaItems.length, bgSchemaCount + 1));
            }
            bgSchemaItems[bgSchemaCount++] = info;
        }
        this.vehicleBgSchema = i_2.h(bgSchemaCount, bgSchemaItems);
        this.vehicleNum = JsonHelper.getString("vehicleNum", jsonObject);
        r0.i_2.e(4, "initialCapacity");
        Object[] placeItems = new Object[4];
        JSONArray jsonArray3 = JsonHelper.getArray("places", jsonObject);
        int placeCount = 0;
        for (int i = 0; i < jsonArray3.length(); i++) {
            // getInt throws JSONException for an element that is not a number, which aborts the
            // whole constructor.
            Integer place = jsonArray3.getInt(i);
            if (placeItems.length < placeCount + 1) {
                placeItems = Arrays.copyOf(placeItems, t5.b.c(placeItems.length, placeCount + 1));
            }
            placeItems[placeCount++] = place;
        }
        this.places = i_2.h(placeCount, placeItems);
        r0.i_2.e(4, "initialCapacity");
        Object[] descItems = new Object[4];
        // The JSON key "placesDesc" feeds placesDescription; createJSON writes it back under the
        // same key, so both places must change together.
        JSONArray jsonArray4 = JsonHelper.getArray("placesDesc", jsonObject);
        int descCount = 0;
        for (int i = 0; i < jsonArray4.length(); i++) {
            EswsBasket$EswsBasketOffersPlacesDescInfo info = new EswsBasket$EswsBasketOffersPlacesDescInfo(jsonArray4.getJSONObject(i));
            if (descItems.length < descCount + 1) {
                descItems = Arrays.copyOf(descItems, t5.b.c(descItems.length, descCount + 1));
            }
            descItems[descCount++] = info;
        }
        this.placesDescription = i_2.h(descCount, descItems);
        r0.i_2.e(4, "initialCapacity");
        Object[] passengerItems = new Object[4];
        JSONArray jsonArray5 = JsonHelper.getArray("passengers", jsonObject);
        int passengerCount = 0;
        for (int i = 0; i < jsonArray5.length(); i++) {
            Integer passenger = jsonArray5.getInt(i);
            if (passengerItems.length < passengerCount + 1) {
                passengerItems = Arrays.copyOf(passengerItems, t5.b.c(passengerItems.length, passengerCount + 1));
            }
            passengerItems[passengerCount++] = passenger;
        }
        this.passengers = i_2.h(passengerCount, passengerItems);
        this.reservationsInfo = new EswsBasket$EswsPriceOfferReservationsInfo(JsonHelper.getObject("reservationsInfo", jsonObject));
        this.reservationType = jsonObject.optInt("reservationType");
        r0.i_2.e(4, "initialCapacity");
        Object[] detailItems = new Object[4];
        // The JSON key "details" feeds placeDetails and is also the key createJSON writes, so a
        // parsed object round-trips.
        JSONArray jsonArray6 = JsonHelper.getArray("details", jsonObject);
        int detailCount = 0;
        for (int i = 0; i < jsonArray6.length(); i++) {
            EswsBasket$EswsPriceOfferPlaceDetailInfo info = new EswsBasket$EswsPriceOfferPlaceDetailInfo(jsonArray6.getJSONObject(i));
            if (detailItems.length < detailCount + 1) {
                detailItems = Arrays.copyOf(detailItems, t5.b.c(detailItems.length, detailCount + 1));
            }
            detailItems[detailCount++] = info;
        }
        this.placeDetails = i_2.h(detailCount, detailItems);
    }

    /**
     * Writes the same keys the JSON constructor reads, so the output can be parsed back into an
     * equal object.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("connectionTrain", this.connectionTrain);
        // stores the value and returns a new array for the next list
        JSONArray jsonArray = com.albedor.threeds.sdk.infrastructure.b.t(jsonObject, "freePlaces", this.freePlaces);
        t5.e it = this.vehicleSchema.listIterator(0);
        while (it.hasNext()) {
            jsonArray.put(((EswsBasket$EswsBasketOffersVehicleSchemaInfo) it.next()).createJSON());
        }
        // Each array is passed together with the key of the list it was just filled from: this one
        // holds the vehicleSchema items.
        JSONArray jsonArray2 = com.albedor.threeds.sdk.infrastructure.b.u(jsonObject, "vehicleSchema", jsonArray);
        it = this.vehicleBgSchema.listIterator(0);
        while (it.hasNext()) {
            jsonArray2.put(((EswsBasket$EswsBasketOffersVehicleBgSchemaInfo) it.next()).createJSON());
        }
        jsonObject.put("vehicleBgSchema", jsonArray2);
        jsonObject.put("vehicleNum", this.vehicleNum);
        JSONArray jsonArray3 = new JSONArray();
        it = this.places.listIterator(0);
        while (it.hasNext()) {
            // Places are stored as boxed Integers and unboxed here.
            jsonArray3.put(((Integer) it.next()).intValue());
        }
        // The array passed here holds the places numbers; the array returned is filled with
        // placesDescription next.
        JSONArray jsonArray4 = com.albedor.threeds.sdk.infrastructure.b.u(jsonObject, "places", jsonArray3);
        it = this.placesDescription.listIterator(0);
        while (it.hasNext()) {
            jsonArray4.put(((EswsBasket$EswsBasketOffersPlacesDescInfo) it.next()).createJSON());
        }
        JSONArray jsonArray5 = com.albedor.threeds.sdk.infrastructure.b.u(jsonObject, "placesDesc", jsonArray4);
        it = this.passengers.listIterator(0);
        while (it.hasNext()) {
            jsonArray5.put(((Integer) it.next()).intValue());
        }
        jsonObject.put("passengers", jsonArray5);
        jsonObject.put("reservationsInfo", this.reservationsInfo.createJSON());
        // Same pattern as freePlaces; the returned array collects placeDetails and is put under
        // "details" below.
        JSONArray jsonArray6 = com.albedor.threeds.sdk.infrastructure.b.t(jsonObject, "reservationType", this.reservationType);
        it = this.placeDetails.listIterator(0);
        while (it.hasNext()) {
            jsonArray6.put(((EswsBasket$EswsPriceOfferPlaceDetailInfo) it.next()).createJSON());
        }
        jsonObject.put("details", jsonArray6);
        return jsonObject;
    }

    public int getConnectionTrain() {
        return this.connectionTrain;
    }

    public int getFreePlaces() {
        return this.freePlaces;
    }

    public i_2 getPassengers() {
        return this.passengers;
    }

    public i_2 getPlaceDetails() {
        return this.placeDetails;
    }

    public i_2 getPlaces() {
        return this.places;
    }

    public i_2 getPlacesDescription() {
        return this.placesDescription;
    }

    public int getReservationType() {
        return this.reservationType;
    }

    public EswsBasket$EswsPriceOfferReservationsInfo getReservationsInfo() {
        return this.reservationsInfo;
    }

    public i_2 getVehicleBgSchema() {
        return this.vehicleBgSchema;
    }

    public String getVehicleNum() {
        return this.vehicleNum;
    }

    public i_2 getVehicleSchema() {
        return this.vehicleSchema;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // The write order must match the ParcelReader constructor field for field; reordering
        // either side makes every later field read wrongly.
        parcelWriter.write(this.connectionTrain);
        parcelWriter.write(this.freePlaces);
        parcelWriter.write(this.vehicleSchema, i);
        parcelWriter.write(this.vehicleBgSchema, i);
        parcelWriter.write(this.vehicleNum);
        parcelWriter.writeIntegers(this.places);
        parcelWriter.write(this.placesDescription, i);
        parcelWriter.writeIntegers(this.passengers);
        parcelWriter.write(this.reservationsInfo, i);
        parcelWriter.write(this.reservationType);
        parcelWriter.write(this.placeDetails, i);
    }

    /**
     * Reads in exactly the order save writes. Keep the two methods in step.
     */
    public EswsBasket$EswsBasketOffersTrainsInfo(ParcelReader parcelReader) {
        this.connectionTrain = parcelReader.readInt();
        this.freePlaces = parcelReader.readInt();
        this.vehicleSchema = parcelReader.readImmutableList(EswsBasket$EswsBasketOffersVehicleSchemaInfo.CREATOR);
        this.vehicleBgSchema = parcelReader.readImmutableList(EswsBasket$EswsBasketOffersVehicleBgSchemaInfo.CREATOR);
        this.vehicleNum = parcelReader.readString();
        this.places = parcelReader.readIntegers();
        this.placesDescription = parcelReader.readImmutableList(EswsBasket$EswsBasketOffersPlacesDescInfo.CREATOR);
        this.passengers = parcelReader.readIntegers();
        this.reservationsInfo = (EswsBasket$EswsPriceOfferReservationsInfo) parcelReader.readObject(EswsBasket$EswsPriceOfferReservationsInfo.CREATOR);
        this.reservationType = parcelReader.readInt();
        this.placeDetails = parcelReader.readImmutableList(EswsBasket$EswsPriceOfferPlaceDetailInfo.CREATOR);
    }

}
