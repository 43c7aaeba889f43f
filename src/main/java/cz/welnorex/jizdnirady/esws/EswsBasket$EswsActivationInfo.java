package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.albedor.threeds.sdk.infrastructure.b;
import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import t5.i_2;

/**
 * Holds the chosen activation type plus the list of types allowed.
 */
public class EswsBasket$EswsActivationInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(0);
    private final int activationType;
    private final i_2 possibleActivationTypes;

    public EswsBasket$EswsActivationInfo(JSONObject json) throws JSONException {
        // optInt yields 0 when the key is missing.
        this.activationType = json.optInt("activationType");
        r0.i_2.e(4, "initialCapacity");
        // collect the values into a growing array, then wrap it as an immutable list
        Object[] elements = new Object[4];
        JSONArray array = JsonHelper.getArray("possibleActivationTypes", json);
        int size = 0;
        // Keeps the values in array order. getInt throws JSONException for a non-numeric entry.
        for (int i = 0; i < array.length(); i++) {
            Integer value = array.getInt(i);
            if (elements.length < size + 1) {
                elements = Arrays.copyOf(elements, t5.b.c(elements.length, size + 1));
            }
            elements[size++] = value;
        }
        this.possibleActivationTypes = i_2.h(size, elements);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray array = b.t(json, "activationType", this.activationType);
        t5.e listIterator = this.possibleActivationTypes.listIterator(0);
        while (listIterator.hasNext()) {
            array.put(((Integer) listIterator.next()).intValue());
        }
        json.put("possibleActivationTypes", array);
        return json;
    }

    public int getActivationType() {
        return this.activationType;
    }

    public i_2 getPossibleActivationTypes() {
        return this.possibleActivationTypes;
    }

    /**
     * Writes the type first and the list second. The ParcelReader constructor reads them in this
     * order.
     */
    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.activationType);
        parcel.writeIntegers(this.possibleActivationTypes);
    }

    public EswsBasket$EswsActivationInfo(ParcelReader parcel) {
        this.activationType = parcel.readInt();
        this.possibleActivationTypes = parcel.readIntegers();
    }
}
