package cz.welnorex.jizdnirady.esws;

import json.JsonHelper;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import collect.ImmutableList;
import collect.PlaceIterator;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seat map data for a train: class names, passenger and place numbers, place descriptions, and
 * per-vehicle schemas. placeDescs is the only field that can change after construction, through
 * setPlaceDescs.
 */
public class EswsTicket$EswsTicketTrainSchemaInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(12);
    private final ImmutableList classes;
    private final String classTrainSchema;
    private final ImmutableList passengers;
    private final ImmutableList places;
    private ImmutableList placeDescs;
    private final ImmutableList vehicleBgSchema;
    private final ImmutableList vehicleSchema;

    /**
     * Takes every field from source by reference, so the lists are shared with source rather than
     * duplicated.
     */
    public EswsTicket$EswsTicketTrainSchemaInfo(EswsTicket$EswsTicketTrainSchemaInfo source, EswsTicket$EswsTicketTrainSchemaInfo other) {
        this.classes = source.classes;
        this.classTrainSchema = source.classTrainSchema;
        this.passengers = source.passengers;
        this.places = source.places;
        this.placeDescs = source.placeDescs;
        this.vehicleSchema = source.vehicleSchema;
        this.vehicleBgSchema = source.vehicleBgSchema;
    }

    /**
     * Must read in the order save writes: classes, class, passengers, places, placeDescs,
     * vehicleSchema, vehicleBgSchema.
     */
    public EswsTicket$EswsTicketTrainSchemaInfo(ParcelReader parcelReader) {
        this.classes = parcelReader.readStrings();
        this.classTrainSchema = parcelReader.readString();
        this.passengers = parcelReader.readIntegers();
        this.places = parcelReader.readIntegers();
        this.placeDescs = parcelReader.readImmutableList(EswsTicket$EswsTicketPlacesDescInfo.CREATOR);
        this.vehicleSchema = parcelReader.readImmutableList(EswsTicket$EswsTicketVehicleSchemaInfo.CREATOR);
        this.vehicleBgSchema = parcelReader.readImmutableList(EswsTicket$EswsTicketVehicleBgSchemaInfo.CREATOR);
    }

    /**
     * getString, getInt and getJSONObject throw JSONException when an element has the wrong type,
     * so one bad entry fails the whole schema. Here "places" holds plain integers, not place
     * objects.
     */
    public EswsTicket$EswsTicketTrainSchemaInfo(JSONObject object) throws JSONException {
        ArrayList arrayList = new ArrayList();
        JSONArray array = JsonHelper.optArray("classes", object);
        for (int i = 0; i < array.length(); i++) {
            arrayList.add(array.getString(i));
        }
        this.classes = ImmutableList.copyOf(arrayList);
        // The JSON key "class" fills classTrainSchema. The list of class names comes from
        // "classes".
        this.classTrainSchema = JsonHelper.optString("class", object);
        ArrayList arrayList2 = new ArrayList();
        JSONArray array2 = JsonHelper.optArray("passengers", object);
        for (int i2 = 0; i2 < array2.length(); i2++) {
            arrayList2.add(array2.getInt(i2));
        }
        this.passengers = ImmutableList.copyOf(arrayList2);
        ArrayList arrayList3 = new ArrayList();
        JSONArray array3 = JsonHelper.optArray("places", object);
        for (int i3 = 0; i3 < array3.length(); i3++) {
            arrayList3.add(array3.getInt(i3));
        }
        this.places = ImmutableList.copyOf(arrayList3);
        ArrayList arrayList4 = new ArrayList();
        JSONArray array4 = JsonHelper.optArray("placeDescs", object);
        for (int i4 = 0; i4 < array4.length(); i4++) {
            arrayList4.add(new EswsTicket$EswsTicketPlacesDescInfo(array4.getJSONObject(i4)));
        }
        this.placeDescs = ImmutableList.copyOf(arrayList4);
        ArrayList arrayList5 = new ArrayList();
        JSONArray array5 = JsonHelper.optArray("vehicleSchema", object);
        for (int i5 = 0; i5 < array5.length(); i5++) {
            arrayList5.add(new EswsTicket$EswsTicketVehicleSchemaInfo(array5.getJSONObject(i5)));
        }
        this.vehicleSchema = ImmutableList.copyOf(arrayList5);
        ArrayList arrayList6 = new ArrayList();
        JSONArray array6 = JsonHelper.optArray("vehicleBgSchema", object);
        for (int i6 = 0; i6 < array6.length(); i6++) {
            arrayList6.add(new EswsTicket$EswsTicketVehicleBgSchemaInfo(array6.getJSONObject(i6)));
        }
        this.vehicleBgSchema = ImmutableList.copyOf(arrayList6);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        PlaceIterator listIterator = this.classes.listIterator(0);
        while (listIterator.hasNext()) {
            array.put((String) listIterator.next());
        }
        object.put("classes", array);
        object.put("class", this.classTrainSchema);
        JSONArray array2 = new JSONArray();
        PlaceIterator listIterator2 = this.passengers.listIterator(0);
        while (listIterator2.hasNext()) {
            array2.put(((Integer) listIterator2.next()).intValue());
        }
        // The helper receives the just-filled passengers array with its key, and the array it
        // returns is filled next for "places". Later calls chain the same way, so reordering a
        // loop changes which key its items end up under.
        JSONArray array3 = com.albedor.threeds.sdk.infrastructure.b.u(object, "passengers", array2);
        PlaceIterator listIterator3 = this.places.listIterator(0);
        while (listIterator3.hasNext()) {
            array3.put(((Integer) listIterator3.next()).intValue());
        }
        JSONArray array4 = com.albedor.threeds.sdk.infrastructure.b.u(object, "places", array3);
        PlaceIterator listIterator4 = this.placeDescs.listIterator(0);
        while (listIterator4.hasNext()) {
            array4.put(((EswsTicket$EswsTicketPlacesDescInfo) listIterator4.next()).createJSON());
        }
        JSONArray array5 = com.albedor.threeds.sdk.infrastructure.b.u(object, "placeDescs", array4);
        PlaceIterator listIterator5 = this.vehicleSchema.listIterator(0);
        while (listIterator5.hasNext()) {
            array5.put(((EswsTicket$EswsTicketVehicleSchemaInfo) listIterator5.next()).createJSON());
        }
        JSONArray array6 = com.albedor.threeds.sdk.infrastructure.b.u(object, "vehicleSchema", array5);
        PlaceIterator listIterator6 = this.vehicleBgSchema.listIterator(0);
        while (listIterator6.hasNext()) {
            array6.put(((EswsTicket$EswsTicketVehicleBgSchemaInfo) listIterator6.next()).createJSON());
        }
        object.put("vehicleBgSchema", array6);
        return object;
    }

    public String getClassTrainSchema() {
        return this.classTrainSchema;
    }

    public ImmutableList getClasses() {
        return this.classes;
    }

    public ImmutableList getPassengers() {
        return this.passengers;
    }

    public ImmutableList getPlaceDescs() {
        return this.placeDescs;
    }

    public ImmutableList getPlaces() {
        return this.places;
    }

    public ImmutableList getVehicleBgSchema() {
        return this.vehicleBgSchema;
    }

    public ImmutableList getVehicleSchema() {
        return this.vehicleSchema;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // The order here fixes the parcel layout that the ParcelReader constructor expects.
        parcelWriter.writeStrings(this.classes);
        parcelWriter.write(this.classTrainSchema);
        parcelWriter.writeIntegers(this.passengers);
        parcelWriter.writeIntegers(this.places);
        parcelWriter.write(this.placeDescs, i);
        parcelWriter.write(this.vehicleSchema, i);
        parcelWriter.write(this.vehicleBgSchema, i);
    }

    /**
     * Replaces the descriptions after construction. Anything holding the old list keeps seeing the
     * old entries.
     */
    public void setPlaceDescs(ImmutableList placeDescs) {
        this.placeDescs = placeDescs;
    }
}
