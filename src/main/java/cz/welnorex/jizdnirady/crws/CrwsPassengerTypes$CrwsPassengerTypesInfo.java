/*
 * Represents one passenger type: an id, a description, a list of reduction ids and a flags
 * integer. The JSON constructor reads the keys passengerId, description, reductionId and flags.
 * save writes the same four fields in that order, and the ParcelReader constructor reads them back
 * in that order. The reduction ids are kept as plain Integers in an immutable list.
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

public class CrwsPassengerTypes$CrwsPassengerTypesInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CreatorFactory(6);

    public int getPassengerId() {
        return this.passengerId;
    }

    public String getDescription() {
        return this.description;
    }

    public ImmutableList<Integer> getReductionId() {
        return this.reductionId;
    }

    public int getFlags() {
        return this.flags;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.passengerId);
        parcelWriter.write(this.description);
        // The integer list uses writeIntegers, which pairs with readIntegers in the ParcelReader
        // constructor.
        parcelWriter.writeIntegers(this.reductionId);
        parcelWriter.write(this.flags);
    }

    private final int passengerId;
    private final String description;
    private final ImmutableList<Integer> reductionId;
    private final int flags;

    public CrwsPassengerTypes$CrwsPassengerTypesInfo(JSONObject json)
            throws JSONException {
        // getInt and getString throw JSONException when a key is missing. That exception then
        // aborts the enclosing list parse in CrwsPassengerTypes$CrwsGetPassengerTypeListInfo as
        // well.
        this.passengerId = json.getInt("passengerId");
        this.description = json.getString("description");
        Checks.checkNonNegative(4, "initialCapacity");
        // Four slots to start, grown on demand. count tracks how many are filled.
        Object[] items = new Object[4];
        JSONArray array = JsonHelper.getArray("reductionId", json);
        int count = 0;
        for (int index = 0; index < array.length(); index++) {
            // getInt throws JSONException for an entry it cannot read as an int. For example,
            // reductionId [2, 5] leaves count at 2 and never grows the array.
            Integer item = array.getInt(index);
            // grow the backing array when it is full
            if (items.length < count + 1) {
                items = Arrays.copyOf(items, ArrayCapacity.expand(items.length, count + 1));
            }
            items[count] = item;
            count++;
        }
        // count is passed along because slots beyond it are unused.
        this.reductionId = ImmutableList.fromArray(count, items);
        this.flags = json.getInt("flags");
    }

    // copies all fields of info; the second argument is not read
    public CrwsPassengerTypes$CrwsPassengerTypesInfo(CrwsPassengerTypes$CrwsPassengerTypesInfo info,
            CrwsPassengerTypes$CrwsPassengerTypesInfo ignored) {
        this.passengerId = info.passengerId;
        this.description = info.description;
        this.reductionId = info.reductionId;
        this.flags = info.flags;
    }

    /**
     * Reads in the same order save writes: id, description, integer list, flags.
     */
    public CrwsPassengerTypes$CrwsPassengerTypesInfo(ParcelReader parcelReader) {
        this.passengerId = parcelReader.readInt();
        this.description = parcelReader.readString();
        this.reductionId = parcelReader.readIntegers();
        this.flags = parcelReader.readInt();
    }
}
