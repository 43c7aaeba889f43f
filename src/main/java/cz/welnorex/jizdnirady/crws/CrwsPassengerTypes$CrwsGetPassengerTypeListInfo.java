/*
 * Holds the passenger-type catalogue from the server: a list of passenger types, a default
 * passenger id, a list of reductions and a maximum passenger count. The JSON constructor parses
 * each array entry into a CrwsPassengerTypes$CrwsPassengerTypesInfo or a
 * CrwsPassengerTypes$CrwsReductionsInfo and stores the results as immutable lists. save writes the
 * four fields in a fixed order: passenger types, default id, reductions, max passengers. The
 * ParcelReader constructor reads them back in that same order, so both sides must change together.
 * Every field is final and set once in each constructor.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collections.ArrayCapacity;
import collections.ImmutableList;
import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import validation.Checks;

public class CrwsPassengerTypes$CrwsGetPassengerTypeListInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CreatorFactory(3);

    public ImmutableList<CrwsPassengerTypes$CrwsPassengerTypesInfo> getPassengerTypes() {
        return this.passengerTypes;
    }

    public int getDefaultPassengerId() {
        return this.defaultPassengerId;
    }

    public ImmutableList<CrwsPassengerTypes$CrwsReductionsInfo> getReductions() {
        return this.reductions;
    }

    public int getMaxPassengers() {
        return this.maxPassengers;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // The write order here must match the reads in the ParcelReader constructor. The flags
        // argument i is passed on only to the two list writes.
        parcelWriter.write(this.passengerTypes, i);
        parcelWriter.write(this.defaultPassengerId);
        parcelWriter.write(this.reductions, i);
        parcelWriter.write(this.maxPassengers);
    }

    private final ImmutableList<CrwsPassengerTypes$CrwsPassengerTypesInfo> passengerTypes;
    private final int defaultPassengerId;

    private final ImmutableList<CrwsPassengerTypes$CrwsReductionsInfo> reductions;
    private final int maxPassengers;

    public CrwsPassengerTypes$CrwsGetPassengerTypeListInfo(JSONObject json) throws JSONException {
        Checks.checkNonNegative(4, "initialCapacity");
        // Starts with room for four entries. typeCount, not the array length, tracks how many
        // slots hold items.
        Object[] typeItems = new Object[4];
        JSONArray typesArray = JsonHelper.getArray("passengerTypes", json);
        int typeCount = 0;
        for (int index = 0; index < typesArray.length(); index++) {
            // A non-object entry makes getJSONObject throw JSONException, which aborts the whole
            // constructor.
            CrwsPassengerTypes$CrwsPassengerTypesInfo item =
                    new CrwsPassengerTypes$CrwsPassengerTypesInfo(typesArray.getJSONObject(index));
            // grow the backing array when it is full
            if (typeItems.length < typeCount + 1) {
                // Arrays.copyOf keeps the existing entries. For example, with four items stored,
                // the fifth gives typeCount + 1 = 5, which exceeds the length 4, so the array is
                // copied to the capacity that expand returns for those two numbers.
                typeItems = Arrays.copyOf(typeItems, ArrayCapacity.expand(typeItems.length, typeCount + 1));
            }
            typeItems[typeCount] = item;
            typeCount++;
        }
        // typeCount is passed with the array because the array can be longer than the number of
        // items stored.
        passengerTypes = ImmutableList.fromArray(typeCount, typeItems);
        // org.json getInt throws JSONException when the key is missing or not numeric.
        this.defaultPassengerId = json.getInt("defaultPassengerId");
        Checks.checkNonNegative(4, "initialCapacity");
        // Parses the reductions with the same grow-and-count pattern as the passenger types above.
        Object[] reductionItems = new Object[4];
        JSONArray reductionsArray = JsonHelper.getArray("reductions", json);
        int reductionCount = 0;
        for (int index = 0; index < reductionsArray.length(); index++) {
            CrwsPassengerTypes$CrwsReductionsInfo item =
                    new CrwsPassengerTypes$CrwsReductionsInfo(reductionsArray.getJSONObject(index));
            // grow the backing array when it is full
            if (reductionItems.length < reductionCount + 1) {
                reductionItems = Arrays.copyOf(reductionItems,
                        ArrayCapacity.expand(reductionItems.length, reductionCount + 1));
            }
            reductionItems[reductionCount] = item;
            reductionCount++;
        }
        // reductionCount limits the list to the filled slots, just as typeCount does above.
        reductions = ImmutableList.fromArray(reductionCount, reductionItems);
        this.maxPassengers = json.getInt("maxPassengers");
    }

    // copies all fields of info; the second argument is not read
    public CrwsPassengerTypes$CrwsGetPassengerTypeListInfo(CrwsPassengerTypes$CrwsGetPassengerTypeListInfo info,
            CrwsPassengerTypes$CrwsGetPassengerTypeListInfo ignored) {
        passengerTypes = info.passengerTypes;
        this.defaultPassengerId = info.defaultPassengerId;
        reductions = info.reductions;
        this.maxPassengers = info.maxPassengers;
    }

    /**
     * Reads the fields in exactly the order save wrote them, using each element type's CREATOR for
     * the two lists.
     */
    public CrwsPassengerTypes$CrwsGetPassengerTypeListInfo(ParcelReader parcelReader) {
        ImmutableList<CrwsPassengerTypes$CrwsPassengerTypesInfo> immutableList = parcelReader
                .readImmutableList(CrwsPassengerTypes$CrwsPassengerTypesInfo.CREATOR);
        passengerTypes = immutableList;
        this.defaultPassengerId = parcelReader.readInt();
        ImmutableList<CrwsPassengerTypes$CrwsReductionsInfo> immutableList2 = parcelReader
                .readImmutableList(CrwsPassengerTypes$CrwsReductionsInfo.CREATOR);
        reductions = immutableList2;
        this.maxPassengers = parcelReader.readInt();
    }
}
