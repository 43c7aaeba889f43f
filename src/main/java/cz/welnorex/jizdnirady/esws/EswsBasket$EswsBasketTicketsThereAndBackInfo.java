package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.JsonHelper;
import t5.ImmutableList;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Holds a connection, its from and to strings and a list of train entries; every field is final
 * and set once in a constructor.
 */
public class EswsBasket$EswsBasketTicketsThereAndBackInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new EswsCreator(17);

    private final CrwsConnections$CrwsConnectionInfo conn;

    private final String from;

    private final String to;

    private final ImmutableList<EswsBasket$EswsBasketTicketsTrainsInfo> trains;

    public EswsBasket$EswsBasketTicketsThereAndBackInfo(JSONObject json) throws JSONException {
        this.conn = new CrwsConnections$CrwsConnectionInfo(JsonHelper.getJSONObject("conn", json), true);
        this.from = JsonHelper.getString("from", json);
        this.to = JsonHelper.getString("to", json);
        // collects the trains into a growing array, then wraps it in an immutable list
        r0.i_2.e(4, "initialCapacity");
        Object[] trainsArray = new Object[4];
        JSONArray trainsJsonArray = JsonHelper.getJSONArray("trains", json);
        int size = 0;
        for (int i = 0; i < trainsJsonArray.length(); i++) {
            // A trains element that is not a JSON object makes getJSONObject throw JSONException,
            // so the whole constructor fails.
            EswsBasket$EswsBasketTicketsTrainsInfo item = new EswsBasket$EswsBasketTicketsTrainsInfo(trainsJsonArray.getJSONObject(i));
            // The array is replaced only when the next item would not fit. With 4 starting slots,
            // the first reallocation happens at the fifth train.
            if (trainsArray.length < size + 1) {
                trainsArray = Arrays.copyOf(trainsArray, t5.b.c(trainsArray.length, size + 1));
            }
            trainsArray[size] = item;
            size++;
        }
        this.trains = ImmutableList.h(size, trainsArray);
    }

    /**
     * Returns the stored reference, the same value getConn() gives.
     */
    public static CrwsConnections$CrwsConnectionInfo accessConn(EswsBasket$EswsBasketTicketsThereAndBackInfo info) {
        return info.conn;
    }

    /**
     * Returns the stored list, the same value getTrains() gives.
     */
    public static ImmutableList<EswsBasket$EswsBasketTicketsTrainsInfo> accessTrains(EswsBasket$EswsBasketTicketsThereAndBackInfo info) {
        return info.trains;
    }

    /**
     * Writes the same keys the JSON constructor reads, with trains in list order, so the output
     * can be parsed back.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("conn", conn.createJSON());
        json.put("from", from);
        json.put("to", to);
        JSONArray trainsJsonArray = new JSONArray();
        for (EswsBasket$EswsBasketTicketsTrainsInfo item : trains) {
            trainsJsonArray.put(item.createJSON());
        }
        json.put("trains", trainsJsonArray);
        return json;
    }

    public CrwsConnections$CrwsConnectionInfo getConn() {
        return conn;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public ImmutableList<EswsBasket$EswsBasketTicketsTrainsInfo> getTrains() {
        return trains;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // The order must match the ParcelReader constructor: conn, from, to, trains. Reordering
        // either side shifts every later field.
        writer.write(conn, flags);
        writer.write(from);
        writer.write(to);
        writer.write(trains, flags);
    }

    /**
     * Shares the references held by other; the second argument is not read.
     */
    public EswsBasket$EswsBasketTicketsThereAndBackInfo(EswsBasket$EswsBasketTicketsThereAndBackInfo other,
            EswsBasket$EswsBasketTicketsThereAndBackInfo ignored) {
        this.conn = other.conn;
        this.from = other.from;
        this.to = other.to;
        this.trains = other.trains;
    }

    public EswsBasket$EswsBasketTicketsThereAndBackInfo(ParcelReader reader) {
        this.conn = (CrwsConnections$CrwsConnectionInfo) reader.readObject(CrwsConnections$CrwsConnectionInfo.CREATOR);
        this.from = reader.readString();
        this.to = reader.readString();
        this.trains = reader.readImmutableList(EswsBasket$EswsBasketTicketsTrainsInfo.CREATOR);
    }
}
