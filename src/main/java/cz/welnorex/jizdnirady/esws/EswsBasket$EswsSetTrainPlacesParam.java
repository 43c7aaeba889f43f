package cz.welnorex.jizdnirady.esws;

import collections.ImmutableList;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Request parameters for choosing train places in a basket. All nine fields take part in equals,
 * hashCode and the parcel form, so a new field needs all three updated.
 */
public class EswsBasket$EswsSetTrainPlacesParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(24);

    private final String basketId;
    private final String priceHandle;
    private final int connectionTrain;
    private final boolean back;
    private final String classTrainPlaces;
    private final String vehicleNum;
    private final ImmutableList<Integer> places;
    private final ImmutableList<Integer> passengers;
    private final int reservationType;

    public EswsBasket$EswsSetTrainPlacesParam(String basketId, String priceHandle, int connectionTrain, boolean back, String classTrainPlaces, String vehicleNum, ImmutableList<Integer> places, ImmutableList<Integer> passengers, int reservationType) {
        this.basketId = basketId;
        this.priceHandle = priceHandle;
        this.connectionTrain = connectionTrain;
        this.back = back;
        this.classTrainPlaces = classTrainPlaces;
        this.vehicleNum = vehicleNum;
        this.places = places;
        this.passengers = passengers;
        this.reservationType = reservationType;
    }

    /**
     * Order is the URL order. Note that back is added before connectionTrain, the reverse of the
     * constructor order; back becomes "true" or "false".
     */
    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> dst) {
        dst.add("YOUR-ESWS-API-KEY");
        dst.add("basket");
        dst.add(basketId);
        dst.add(priceHandle);
        dst.add(String.valueOf(back));
        dst.add(String.valueOf(connectionTrain));
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> dst) {

        // A null or empty class leaves the parameter out.
        if (classTrainPlaces != null && (!classTrainPlaces.isEmpty()))
            dst.put("class", classTrainPlaces);

        dst.put("vehicleNum", vehicleNum);
        // The lists are joined with dashes, e.g. places [12, 13, 14] become "12-13-14".
        // substring(1) drops the leading dash. The non-empty check keeps it from throwing on an
        // empty string.
        if (places != null && (!places.isEmpty())) {
            String ps = "";
            for (Integer p : places)
                ps += "-" + p;
            dst.put("places", ps.substring(1));
        }

        // Passengers are joined the same way; a null or empty list omits the parameter.
        if (passengers != null && (!passengers.isEmpty())) {
            String ps = "";
            for (Integer p : passengers)
                ps += "-" + p;
            dst.put("passengers", ps.substring(1));
        }
        // Always sent as true; the result parses the response body as basket info.
        dst.put("returnBasket", String.valueOf(true));
        // -1 means no reservation type is sent.
        if (reservationType != -1)
            dst.put("reservationType", String.valueOf(reservationType));
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public EswsBasket$EswsSetTrainPlacesResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject result) throws JSONException {
        return new EswsBasket$EswsSetTrainPlacesResult(this, result);
    }

    @Override
    public EswsBasket$EswsSetTrainPlacesResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError taskError) {
        // A failed call carries the error and no basket info.
        return new EswsBasket$EswsSetTrainPlacesResult(this, taskError, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EswsBasket$EswsSetTrainPlacesParam that = (EswsBasket$EswsSetTrainPlacesParam) o;

        if (connectionTrain != that.connectionTrain) return false;
        if (back != that.back) return false;
        if (reservationType != that.reservationType) return false;
        if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) return false;
        if (priceHandle != null ? !priceHandle.equals(that.priceHandle) : that.priceHandle != null)
            return false;
        if (classTrainPlaces != null ? !classTrainPlaces.equals(that.classTrainPlaces) : that.classTrainPlaces != null)
            return false;
        if (vehicleNum != null ? !vehicleNum.equals(that.vehicleNum) : that.vehicleNum != null)
            return false;
        if (places != null ? !places.equals(that.places) : that.places != null) return false;
        return passengers != null ? passengers.equals(that.passengers) : that.passengers == null;

    }

    /**
     * Uses the same fields as equals, so equal params hash alike.
     */
    @Override
    public int hashCode() {
        int result = basketId != null ? basketId.hashCode() : 0;
        result = 31 * result + (priceHandle != null ? priceHandle.hashCode() : 0);
        result = 31 * result + connectionTrain;
        result = 31 * result + (back ? 1 : 0);
        result = 31 * result + (classTrainPlaces != null ? classTrainPlaces.hashCode() : 0);
        result = 31 * result + (vehicleNum != null ? vehicleNum.hashCode() : 0);
        result = 31 * result + (places != null ? places.hashCode() : 0);
        result = 31 * result + (passengers != null ? passengers.hashCode() : 0);
        result = 31 * result + reservationType;
        return result;
    }

    /**
     * Fields are read in the order save writes them; changing one side alone misreads every later
     * field.
     */
    public EswsBasket$EswsSetTrainPlacesParam(ParcelReader reader) {
        basketId = reader.readOptString();
        priceHandle = reader.readOptString();
        connectionTrain = reader.readInt();
        back = reader.readBoolean();
        classTrainPlaces = reader.readString();
        vehicleNum = reader.readString();
        places = reader.readIntegers();
        passengers = reader.readIntegers();
        reservationType = reader.readInt();
    }


    @Override
    public void save(ParcelWriter dst, int flags) {
        dst.write(basketId);
        dst.write(priceHandle);
        dst.write(connectionTrain);
        dst.write(back);
        dst.write(classTrainPlaces);
        dst.write(vehicleNum);
        dst.writeIntegers(places);
        dst.writeIntegers(passengers);
        dst.write(reservationType);
    }

    public String getBasketId() {
        return basketId;
    }

    public String getPriceHandle() {
        return priceHandle;
    }

    public int getConnectionTrain() {
        return connectionTrain;
    }

    public boolean isBack() {
        return back;
    }

    public String getClassTrainPlaces() {
        return classTrainPlaces;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public ImmutableList<Integer> getPlaces() {
        return places;
    }

    public ImmutableList<Integer> getPassengers() {
        return passengers;
    }

    public int getReservationType() {
        return reservationType;
    }
}
