/*
 * Turns the JSON array under key "d" into EswsPreferenceInfo objects, one per element in array
 * order, kept as an i_2. The JSON constructor fills a growable Object array and passes the array
 * and its count to i_2.h. save writes that list, and the ParcelReader constructor reads it back
 * with the preference CREATOR.
 */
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

public class EswsCustomer$EswsGetCustomerPrefsInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new EswsCreatorFactory(8);
    private final i_2 preferences;

    public EswsCustomer$EswsGetCustomerPrefsInfo(JSONObject jsonObject) throws JSONException {
        r0.Checks.checkNonnegative(4, "initialCapacity");
        // The array starts at length 4 and grows only when the next element would not fit.
        Object[] elements = new Object[4];
        JSONArray data = JsonHelper.getArray("d", jsonObject);
        int size = 0;
        // Each element must be a JSON object. getJSONObject throws JSONException otherwise, which
        // aborts the whole construction.
        for (int index = 0; index < data.length(); index++) {
            EswsCustomer$EswsPreferenceInfo info = new EswsCustomer$EswsPreferenceInfo(data.getJSONObject(index));
            int newSize = size + 1;
            // grow the backing array when it is full
            if (elements.length < newSize) {
                // Example: the fifth element gives newSize 5 against length 4, so the array is
                // copied to the length returned by t5.b.c(4, 5).
                elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
            }
            elements[size] = info;
            size = newSize;
        }
        // Only the first size slots are filled and the rest of the array stays null, so size is
        // passed along with the array.
        this.preferences = i_2.h(size, elements);
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.write(this.preferences, flags);
    }

    public EswsCustomer$EswsGetCustomerPrefsInfo(EswsCustomer$EswsGetCustomerPrefsInfo info, EswsCustomer$EswsGetCustomerPrefsInfo otherInfo) {
        this.preferences = info.preferences;
    }

    public EswsCustomer$EswsGetCustomerPrefsInfo(ParcelReader parcelReader) {
        // Reads the list with EswsPreferenceInfo.CREATOR, matching what save wrote.
        this.preferences = parcelReader.readImmutableList(EswsCustomer$EswsPreferenceInfo.CREATOR);
    }
}
