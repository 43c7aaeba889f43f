package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import t5.i_2;

/**
 * Parsed train schema. Its seven values pass unchanged through JSON, the parcel and the copy
 * constructor. Every list is set once and never reassigned.
 */
public class EswsBasket$EswsGetTrainSchemaInfo extends ApiBase$ApiParcelable {

    private final i_2 classes;
    private final String classTrainSchema;
    private final i_2 passengers;
    private final i_2 places;
    private final i_2 placeDescs;
    private final i_2 vehicleSchema;
    private final i_2 vehicleBgSchema;

    public EswsBasket$EswsGetTrainSchemaInfo(JSONObject json) throws JSONException {
        r0.i_2.e(4, "initialCapacity");
        Object[] classesArray = new Object[4];
        JSONArray classesJSON = JsonHelper.getJsonArray("classes", json);
        int classesCount = 0;
        // If any element fails to parse, the whole constructor throws JSONException and no partial
        // object is built.
        for (int i = 0; i < classesJSON.length(); i++) {
            String item = classesJSON.getString(i);
            // grow the backing array when it is full
            if (classesArray.length < classesCount + 1) {
                classesArray = Arrays.copyOf(classesArray, t5.b.c(classesArray.length, classesCount + 1));
            }
            classesArray[classesCount++] = item;
        }
        // The array can hold more slots than items, so the count goes with it. For example, 2
        // classes fill 2 of the 4 starting slots.
        this.classes = i_2.h(classesCount, classesArray);
        // "class" holds a single string, unlike the "classes" array above it.
        this.classTrainSchema = JsonHelper.getString("class", json);
        r0.i_2.e(4, "initialCapacity");
        Object[] passengersArray = new Object[4];
        JSONArray passengersJSON = JsonHelper.getJsonArray("passengers", json);
        int passengersCount = 0;
        for (int i = 0; i < passengersJSON.length(); i++) {
            // Each element must be read as an int, and the same holds for "places" below. A value
            // that getInt cannot turn into an int throws.
            Integer item = passengersJSON.getInt(i);
            if (passengersArray.length < passengersCount + 1) {
                passengersArray = Arrays.copyOf(passengersArray, t5.b.c(passengersArray.length, passengersCount + 1));
            }
            passengersArray[passengersCount++] = item;
        }
        this.passengers = i_2.h(passengersCount, passengersArray);
        r0.i_2.e(4, "initialCapacity");
        Object[] placesArray = new Object[4];
        JSONArray placesJSON = JsonHelper.getJsonArray("places", json);
        int placesCount = 0;
        for (int i = 0; i < placesJSON.length(); i++) {
            Integer item = placesJSON.getInt(i);
            if (placesArray.length < placesCount + 1) {
                placesArray = Arrays.copyOf(placesArray, t5.b.c(placesArray.length, placesCount + 1));
            }
            placesArray[placesCount++] = item;
        }
        this.places = i_2.h(placesCount, placesArray);
        r0.i_2.e(4, "initialCapacity");
        Object[] placeDescsArray = new Object[4];
        JSONArray placeDescsJSON = JsonHelper.getJsonArray("placeDescs", json);
        int placeDescsCount = 0;
        for (int i = 0; i < placeDescsJSON.length(); i++) {
            // Each element must be a JSON object, and the element's own constructor parses it.
            EswsBasket$EswsBasketOffersPlacesDescInfo item = new EswsBasket$EswsBasketOffersPlacesDescInfo(placeDescsJSON.getJSONObject(i));
            if (placeDescsArray.length < placeDescsCount + 1) {
                placeDescsArray = Arrays.copyOf(placeDescsArray, t5.b.c(placeDescsArray.length, placeDescsCount + 1));
            }
            placeDescsArray[placeDescsCount++] = item;
        }
        this.placeDescs = i_2.h(placeDescsCount, placeDescsArray);
        r0.i_2.e(4, "initialCapacity");
        Object[] vehicleSchemaArray = new Object[4];
        JSONArray vehicleSchemaJSON = JsonHelper.getJsonArray("vehicleSchema", json);
        int vehicleSchemaCount = 0;
        for (int i = 0; i < vehicleSchemaJSON.length(); i++) {
            EswsBasket$EswsBasketOffersVehicleSchemaInfo item = new EswsBasket$EswsBasketOffersVehicleSchemaInfo(vehicleSchemaJSON.getJSONObject(i));
            if (vehicleSchemaArray.length < vehicleSchemaCount + 1) {
                vehicleSchemaArray = Arrays.copyOf(vehicleSchemaArray, t5.b.c(vehicleSchemaArray.length, vehicleSchemaCount + 1));
            }
            vehicleSchemaArray[vehicleSchemaCount++] = item;
        }
        this.vehicleSchema = i_2.h(vehicleSchemaCount, vehicleSchemaArray);
        r0.i_2.e(4, "initialCapacity");
        Object[] vehicleBgSchemaArray = new Object[4];
        JSONArray vehicleBgSchemaJSON = JsonHelper.getJsonArray("vehicleBgSchema", json);
        int vehicleBgSchemaCount = 0;
        for (int i = 0; i < vehicleBgSchemaJSON.length(); i++) {
            EswsBasket$EswsBasketOffersVehicleBgSchemaInfo item = new EswsBasket$EswsBasketOffersVehicleBgSchemaInfo(vehicleBgSchemaJSON.getJSONObject(i));
            if (vehicleBgSchemaArray.length < vehicleBgSchemaCount + 1) {
                vehicleBgSchemaArray = Arrays.copyOf(vehicleBgSchemaArray, t5.b.c(vehicleBgSchemaArray.length, vehicleBgSchemaCount + 1));
            }
            vehicleBgSchemaArray[vehicleBgSchemaCount++] = item;
        }
        this.vehicleBgSchema = i_2.h(vehicleBgSchemaCount, vehicleBgSchemaArray);
    }

    public i_2 getClasses() {
        return this.classes;
    }

    public String getClassTrainSchema() {
        return this.classTrainSchema;
    }

    public i_2 getPassengers() {
        return this.passengers;
    }

    public i_2 getPlaces() {
        return this.places;
    }

    public i_2 getPlaceDescs() {
        return this.placeDescs;
    }

    public i_2 getVehicleSchema() {
        return this.vehicleSchema;
    }

    public i_2 getVehicleBgSchema() {
        return this.vehicleBgSchema;
    }

    /**
     * Uses the same keys that the JSON constructor reads, so the output can be parsed back by it.
     */
    public JSONObject createJSON() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        t5.e classesIterator = this.classes.listIterator(0);
        JSONObject json = new JSONObject();
        while (classesIterator.hasNext()) {
            // These casts must match the element types the constructor stored in each list.
            jsonArray.put((String) classesIterator.next());
        }
        json.put("classes", jsonArray);
        json.put("class", this.classTrainSchema);
        JSONArray itemsJSON = new JSONArray();
        t5.e iterator = this.passengers.listIterator(0);
        while (iterator.hasNext()) {
            itemsJSON.put(((Integer) iterator.next()).intValue());
        }
        // stores the filled array under the key and returns a new empty one
        itemsJSON = com.albedor.threeds.sdk.infrastructure.b.u(json, "passengers", itemsJSON);
        iterator = this.places.listIterator(0);
        while (iterator.hasNext()) {
            itemsJSON.put(((Integer) iterator.next()).intValue());
        }
        itemsJSON = com.albedor.threeds.sdk.infrastructure.b.u(json, "places", itemsJSON);
        iterator = this.placeDescs.listIterator(0);
        while (iterator.hasNext()) {
            itemsJSON.put(((EswsBasket$EswsBasketOffersPlacesDescInfo) iterator.next()).createJSON());
        }
        itemsJSON = com.albedor.threeds.sdk.infrastructure.b.u(json, "placeDescs", itemsJSON);
        iterator = this.vehicleSchema.listIterator(0);
        while (iterator.hasNext()) {
            itemsJSON.put(((EswsBasket$EswsBasketOffersVehicleSchemaInfo) iterator.next()).createJSON());
        }
        itemsJSON = com.albedor.threeds.sdk.infrastructure.b.u(json, "vehicleSchema", itemsJSON);
        iterator = this.vehicleBgSchema.listIterator(0);
        while (iterator.hasNext()) {
            itemsJSON.put(((EswsBasket$EswsBasketOffersVehicleBgSchemaInfo) iterator.next()).createJSON());
        }
        // The last array goes straight into json, because no further array is needed after it.
        json.put("vehicleBgSchema", itemsJSON);
        return json;
    }

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(5);

    /**
     * The write order must match the ParcelReader constructor field for field. Changing the order
     * on only one side misreads every later field.
     */
    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.writeStrings(this.classes);
        writer.write(this.classTrainSchema);
        writer.writeIntegers(this.passengers);
        writer.writeIntegers(this.places);
        writer.write(this.placeDescs, flags);
        writer.write(this.vehicleSchema, flags);
        writer.write(this.vehicleBgSchema, flags);
    }

    /**
     * The second argument is never read. All fields are shared with source rather than copied, so
     * both instances hold the same lists.
     */
    public EswsBasket$EswsGetTrainSchemaInfo(EswsBasket$EswsGetTrainSchemaInfo source, EswsBasket$EswsGetTrainSchemaInfo marker) {
        this.classes = source.classes;
        this.classTrainSchema = source.classTrainSchema;
        this.passengers = source.passengers;
        this.places = source.places;
        this.placeDescs = source.placeDescs;
        this.vehicleSchema = source.vehicleSchema;
        this.vehicleBgSchema = source.vehicleBgSchema;
    }

    /**
     * Reads the fields in exactly the order save writes them.
     */
    public EswsBasket$EswsGetTrainSchemaInfo(ParcelReader reader) {
        this.classes = reader.readStrings();
        this.classTrainSchema = reader.readString();
        this.passengers = reader.readIntegers();
        this.places = reader.readIntegers();
        this.placeDescs = reader.readImmutableList(EswsBasket$EswsBasketOffersPlacesDescInfo.CREATOR);
        this.vehicleSchema = reader.readImmutableList(EswsBasket$EswsBasketOffersVehicleSchemaInfo.CREATOR);
        this.vehicleBgSchema = reader.readImmutableList(EswsBasket$EswsBasketOffersVehicleBgSchemaInfo.CREATOR);
    }
}
