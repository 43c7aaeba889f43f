/*
 * Holds the prices for one section between two stations as a list of subsection prices. The
 * constructor reads the two station strings and the "prices" array from JSON, growing a plain
 * array before freezing it into an immutable list. createJSON writes the same three keys back, and
 * save and the parcel constructor keep a fixed field order.
 */
package cz.welnorex.jizdnirady.crws;

import collect.CollectionBuilder;
import collect.ImmutableList;
import collect.ImmutableListIterator;
import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import json.JsonHelper;
import validation.ArgumentChecks;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrwsConnections$CrwsSectionPriceInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new CrwsCreators(19);

    private final ImmutableList<CrwsConnections$CrwsSubsectionPriceInfo> prices;
    private final String station1;
    private final String station2;

    public CrwsConnections$CrwsSectionPriceInfo(JSONObject obj) throws JSONException {

        station1 = JsonHelper.optString("station1", obj);

        station2 = JsonHelper.optString("station2", obj);

        // This checks the fixed starting capacity of 4 used for the array below.
        ArgumentChecks.checkNonNegative(4, "initialCapacity");
        Object[] elements = new Object[4];
        JSONArray jsonarray = JsonHelper.getJSONArray("prices", obj);
        int size = 0;
        for (int i = 0; i < jsonarray.length(); ++i) {
            // getJSONObject throws JSONException if an element is not an object, so one malformed
            // price fails the whole section.
            JSONObject price = jsonarray.getJSONObject(i);
            CrwsConnections$CrwsSubsectionPriceInfo subsecprice = new CrwsConnections$CrwsSubsectionPriceInfo(price);
            int newSize = size + 1;
            // Grow the backing array when it is full
            if (elements.length < newSize) {
                // This grows the array only when it is full. With a capacity of 4, the fifth price
                // triggers a copy to CollectionBuilder.expandedCapacity(4, 5).
                elements = Arrays.copyOf(elements, CollectionBuilder.expandedCapacity(elements.length, newSize));
            }
            elements[size] = subsecprice;
            size = newSize;
        }

        // size counts only the filled slots, so the unused trailing slots of a grown array are not
        // part of the list; an empty "prices" array gives size 0.
        prices = ImmutableList.fromArray(size, elements);
    }

    /**
     * This uses the same keys the constructor reads, and the subsection prices keep their list
     * order in the array.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("station1", this.station1);
        json.put("station2", this.station2);

        JSONArray array = new JSONArray();
        ImmutableListIterator<CrwsConnections$CrwsSubsectionPriceInfo> pricesIterator = prices.listIterator(0);
        while (pricesIterator.hasNext()) {
            array.put(pricesIterator.next().createJSON());
        }

        json.put("prices", array);

        return json;
    }

    public ImmutableList<CrwsConnections$CrwsSubsectionPriceInfo> getPrices() {
        return prices;
    }

    public String getStation1() {
        return station1;
    }

    public String getStation2() {
        return station2;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int n) {
        parcelWriter.write(station1);

        parcelWriter.write(station2);

        parcelWriter.write(prices, n);
    }


    public CrwsConnections$CrwsSectionPriceInfo(ParcelReader parcelReader) {
        station1 = parcelReader.readString();

        station2 = parcelReader.readString();
        prices = parcelReader.readImmutableList(CrwsConnections$CrwsSubsectionPriceInfo.CREATOR);
    }
}
