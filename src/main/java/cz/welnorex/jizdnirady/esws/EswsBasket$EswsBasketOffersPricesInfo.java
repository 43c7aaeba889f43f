package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.Creator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import t5.i_2;

/**
 * One price line of an offer, with the passenger ids, reduction ids and passenger indexes it
 * applies to.
 */
public class EswsBasket$EswsBasketOffersPricesInfo extends ApiBase$ApiParcelable {
    public static final Creator CREATOR = new EswsCreator(9);
    private final String annul;
    private final String classPrices;
    private final int currency;
    private final String dph;
    private final int direction;
    private final String fareType;
    private final i_2 passengerId;
    private final i_2 passengerIdx;
    private final int price;
    private final i_2 reductionId;
    private final String tarCode;
    private final String tarInfo;
    private final int ticketFlags;
    private final String warning;

    public EswsBasket$EswsBasketOffersPricesInfo(JSONObject object) throws JSONException {
        int i = 0;
        // Numeric keys go through optInt, so a missing direction, price, currency or ticketFlags
        // reads as 0.
        this.direction = object.optInt("direction");
        this.price = object.optInt("price");
        this.currency = object.optInt("currency");
        this.tarCode = JsonHelper.optString("tarCode", object);
        this.warning = JsonHelper.optString("warning", object);
        this.tarInfo = JsonHelper.optString("tarInfo", object);
        this.fareType = JsonHelper.optString("fareType", object);
        this.annul = JsonHelper.optString("annul", object);
        this.classPrices = JsonHelper.optString("class", object);
        this.dph = JsonHelper.optString("dph", object);
        this.ticketFlags = object.optInt("ticketFlags");
        // each list is collected into a growing array and then wrapped as an immutable list
        r0.i_2.e(4, "initialCapacity");
        Object[] passengerIds = new Object[4];
        int passengerIdCount = 0;
        JSONArray array = JsonHelper.optArray("passengerId", object);
        for (int i2 = 0; i2 < array.length(); i2++) {
            // Each id must be a number or a numeric string. Otherwise getInt throws JSONException,
            // and one bad id fails the whole price line.
            Integer value = Integer.valueOf(array.getInt(i2));
            if (passengerIds.length < passengerIdCount + 1) {
                passengerIds = Arrays.copyOf(passengerIds, t5.b.c(passengerIds.length, passengerIdCount + 1));
            }
            passengerIds[passengerIdCount++] = value;
        }
        this.passengerId = i_2.h(passengerIdCount, passengerIds);
        r0.i_2.e(4, "initialCapacity");
        Object[] reductionIds = new Object[4];
        int reductionIdCount = 0;
        JSONArray array2 = JsonHelper.optArray("reductionId", object);
        for (int i3 = 0; i3 < array2.length(); i3++) {
            Integer value = Integer.valueOf(array2.getInt(i3));
            if (reductionIds.length < reductionIdCount + 1) {
                reductionIds = Arrays.copyOf(reductionIds, t5.b.c(reductionIds.length, reductionIdCount + 1));
            }
            reductionIds[reductionIdCount++] = value;
        }
        this.reductionId = i_2.h(reductionIdCount, reductionIds);
        r0.i_2.e(4, "initialCapacity");
        Object[] passengerIdxs = new Object[4];
        int passengerIdxCount = 0;
        JSONArray array3 = JsonHelper.optArray("passengerIdx", object);
        // This third loop counts with i, declared at the top, so it reads passengerIdx from index
        // 0.
        while (i < array3.length()) {
            Integer value = Integer.valueOf(array3.getInt(i));
            if (passengerIdxs.length < passengerIdxCount + 1) {
                passengerIdxs = Arrays.copyOf(passengerIdxs, t5.b.c(passengerIdxs.length, passengerIdxCount + 1));
            }
            passengerIdxs[passengerIdxCount++] = value;
            i++;
        }
        this.passengerIdx = i_2.h(passengerIdxCount, passengerIdxs);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("direction", this.direction);
        object.put("price", this.price);
        object.put("currency", this.currency);
        object.put("tarCode", this.tarCode);
        object.put("warning", this.warning);
        object.put("tarInfo", this.tarInfo);
        object.put("fareType", this.fareType);
        object.put("annul", this.annul);
        object.put("classPrices", this.classPrices);
        object.put("dph", this.dph);
        JSONArray array = new JSONArray();
        object.put("ticketFlags", this.ticketFlags);
        // The ints are unboxed in list order, so the output arrays keep the order in which the ids
        // were read.
        t5.e it = this.passengerId.listIterator(0);
        while (it.hasNext()) {
            array.put(((Integer) it.next()).intValue());
        }
        JSONArray array2 = new JSONArray();
        object.put("passengerId", array);
        t5.e it2 = this.reductionId.listIterator(0);
        while (it2.hasNext()) {
            array2.put(((Integer) it2.next()).intValue());
        }
        JSONArray array3 = new JSONArray();
        object.put("reductionId", array2);
        t5.e it3 = this.passengerIdx.listIterator(0);
        while (it3.hasNext()) {
            array3.put(((Integer) it3.next()).intValue());
        }
        object.put("passengerIdx", array3);
        return object;
    }

    public String getAnnul() {
        return this.annul;
    }

    public String getClassPrices() {
        return this.classPrices;
    }

    public int getCurrency() {
        return this.currency;
    }

    public int getDirection() {
        return this.direction;
    }

    public String getDph() {
        return this.dph;
    }

    public String getFareType() {
        return this.fareType;
    }

    public i_2 getPassengerId() {
        return this.passengerId;
    }

    public i_2 getPassengerIdx() {
        return this.passengerIdx;
    }

    public int getPrice() {
        return this.price;
    }

    public i_2 getReductionId() {
        return this.reductionId;
    }

    public String getTarCode() {
        return this.tarCode;
    }

    public String getTarInfo() {
        return this.tarInfo;
    }

    public int getTicketFlags() {
        return this.ticketFlags;
    }

    public String getWarning() {
        return this.warning;
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.direction);
        writer.write(this.price);
        writer.write(this.currency);
        writer.write(this.tarCode);
        writer.write(this.warning);
        writer.write(this.tarInfo);
        writer.write(this.fareType);
        writer.write(this.annul);
        writer.write(this.classPrices);
        writer.write(this.dph);
        writer.write(this.ticketFlags);
        // The three id lists go through writeIntegers and are read back with readIntegers in the
        // same order. The order of all fields here is the parcel format.
        writer.writeIntegers(this.passengerId);
        writer.writeIntegers(this.reductionId);
        writer.writeIntegers(this.passengerIdx);
    }

    /**
     * Every field is taken from original. The three id lists are shared with it, not copied.
     */
    public EswsBasket$EswsBasketOffersPricesInfo(EswsBasket$EswsBasketOffersPricesInfo original, EswsBasket$EswsBasketOffersPricesInfo other) {
        this.direction = original.direction;
        this.price = original.price;
        this.currency = original.currency;
        this.tarCode = original.tarCode;
        this.warning = original.warning;
        this.tarInfo = original.tarInfo;
        this.fareType = original.fareType;
        this.annul = original.annul;
        this.classPrices = original.classPrices;
        this.dph = original.dph;
        this.ticketFlags = original.ticketFlags;
        this.passengerId = original.passengerId;
        this.reductionId = original.reductionId;
        this.passengerIdx = original.passengerIdx;
    }

    /**
     * Mirrors save field by field, so the two must change together.
     */
    public EswsBasket$EswsBasketOffersPricesInfo(ParcelReader reader) {
        this.direction = reader.readInt();
        this.price = reader.readInt();
        this.currency = reader.readInt();
        this.tarCode = reader.readString();
        this.warning = reader.readString();
        this.tarInfo = reader.readString();
        this.fareType = reader.readString();
        this.annul = reader.readString();
        this.classPrices = reader.readString();
        this.dph = reader.readString();
        this.ticketFlags = reader.readInt();
        this.passengerId = reader.readIntegers();
        this.reductionId = reader.readIntegers();
        this.passengerIdx = reader.readIntegers();
    }
}
