package cz.welnorex.jizdnirady.crws;

import a.JsonHelper;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import r0.Checks;
import t5.ArrayCapacity;
import t5.ImmutableList;
import tb.DateTime;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Train position response made of a state, a timestamp, the requested value and the list of
 * position entries.
 */
public class CrwsDelay$CrwsTrainPositionInfo extends ApiBase$ApiParcelable {

    public CrwsDelay$CrwsTrainPositionInfo(JSONObject obj) throws JSONException {
        state = obj.optInt("state");
        String s = JsonHelper.optString("actualDateTime", obj);
        actualDateTime = CrwsDateFormatter.formatter.parse(s);
        requested = JsonHelper.optString("requested", obj);
        Checks.checkNonnegative(4, "initialCapacity");
        // Parsed entries are collected in an array that grows as needed
        Object[] items = new Object[4];
        JSONArray a = JsonHelper.optJsonArray("info", obj);
        int size = 0;
        for(int i = 0, len = a.length(); i < len; ++i) {
            // getJSONObject throws JSONException when an element is not an object, which fails the
            // whole parse.
            JSONObject o = a.getJSONObject(i);
            CrwsDelay$CrwsTrainPositionCore lm = new CrwsDelay$CrwsTrainPositionCore(o);
            int newSize = size + 1;
            // The array is grown only when it is full. For example, the 5th entry needs newSize 5
            // against a length of 4, so the array is copied to expandedCapacity(4, 5).
            if (items.length < newSize) {
                items = Arrays.copyOf(items, ArrayCapacity.expandedCapacity(items.length, newSize));
            }
            items[size] = lm;
            size = newSize;
        }
        // Only the first size slots are used, so unused trailing slots are excluded. An empty
        // array gives an empty list.
        info = ImmutableList.asImmutableList(size, items);
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // The write order is state, actualDateTime, requested, info. This must match the
        // ParcelReader constructor.
        writer.write(state);
        writer.write(actualDateTime);
        writer.write(requested);
        writer.write(info, flags);
    }

    public CrwsDelay$CrwsTrainPositionInfo(ParcelReader reader) {
        state = reader.readInt();
        actualDateTime = reader.readDateTime();
        requested = reader.readString();
        info = reader.readImmutableList(CrwsDelay$CrwsTrainPositionCore.CREATOR);
    }

    public static final ParcelCreator CREATOR = new ParcelCreatorImpl(24);

    public int getState() {
        return state;
    }

    public DateTime getActualDateTime() {
        return actualDateTime;
    }

    public String getRequested() {
        return requested;
    }

    public ImmutableList<CrwsDelay$CrwsTrainPositionCore> getInfo() {
        return info;
    }

    private final int state;
    private final DateTime actualDateTime;
    private final String requested;
    private final ImmutableList<CrwsDelay$CrwsTrainPositionCore> info;
}
