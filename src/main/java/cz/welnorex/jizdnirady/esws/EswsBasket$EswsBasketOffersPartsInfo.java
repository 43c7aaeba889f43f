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
 * One part of a basket offer, with its classes, prices and trains, plus flags and activation info.
 * It is built from a server JSON object or restored from a parcel. Only index, prices and
 * activationInfo can change afterwards.
 */
public class EswsBasket$EswsBasketOffersPartsInfo extends ApiBase$ApiParcelable {
    public static final Creator CREATOR = new EswsCreator(6);

    private final int backPart;
    private final i_2 classes;
    private final String currentClass;
    private final int currency;
    private final String errInfo;
    private final int flags;
    private int index;
    private final int price;
    private i_2 prices;
    private final String provider;
    private final int therePart;
    private final i_2 trains;

    private EswsBasket$EswsActivationInfo activationInfo;

    public EswsBasket$EswsBasketOffersPartsInfo(JSONObject object) throws JSONException {
        int i = 0;
        // Numeric keys go through optInt, so a missing therePart, backPart, price, currency or
        // flags reads as 0 and looks the same as a real zero.
        this.therePart = object.optInt("therePart");
        this.backPart = object.optInt("backPart");
        // each list is collected into a growing array and then wrapped as an immutable list
        r0.i_2.e(4, "initialCapacity");
        Object[] classItems = new Object[4];
        int classCount = 0;
        JSONArray array = JsonHelper.optArray("classes", object);
        for (int i2 = 0; i2 < array.length(); i2++) {
            // Each class entry must be a string. Otherwise getString throws JSONException and the
            // whole part fails to build.
            EswsBasket$BasketOffersPartsInfoClass item = new EswsBasket$BasketOffersPartsInfoClass(array.getString(i2));
            if (classItems.length < classCount + 1) {
                classItems = Arrays.copyOf(classItems, t5.b.c(classItems.length, classCount + 1));
            }
            classItems[classCount++] = item;
        }
        this.classes = i_2.h(classCount, classItems);
        this.currentClass = JsonHelper.optString("class", object);
        this.price = object.optInt("price");
        r0.i_2.e(4, "initialCapacity");
        Object[] priceItems = new Object[4];
        int priceCount = 0;
        JSONArray array2 = JsonHelper.optArray("prices", object);
        for (int i3 = 0; i3 < array2.length(); i3++) {
            EswsBasket$EswsBasketOffersPricesInfo item = new EswsBasket$EswsBasketOffersPricesInfo(array2.getJSONObject(i3));
            if (priceItems.length < priceCount + 1) {
                priceItems = Arrays.copyOf(priceItems, t5.b.c(priceItems.length, priceCount + 1));
            }
            priceItems[priceCount++] = item;
        }
        this.prices = i_2.h(priceCount, priceItems);
        this.currency = object.optInt("currency");
        r0.i_2.e(4, "initialCapacity");
        Object[] trainItems = new Object[4];
        int trainCount = 0;
        JSONArray array3 = JsonHelper.optArray("trains", object);
        // This third loop counts with i, declared at the top, so it reads the trains from index 0.
        while (i < array3.length()) {
            EswsBasket$EswsBasketOffersTrainsInfo item = new EswsBasket$EswsBasketOffersTrainsInfo(array3.getJSONObject(i));
            if (trainItems.length < trainCount + 1) {
                trainItems = Arrays.copyOf(trainItems, t5.b.c(trainItems.length, trainCount + 1));
            }
            trainItems[trainCount++] = item;
            i++;
        }
        this.trains = i_2.h(trainCount, trainItems);
        this.flags = object.optInt("flags");
        this.errInfo = JsonHelper.optString("errinfo", object);
        this.provider = JsonHelper.optString("provider", object);
        this.activationInfo = new EswsBasket$EswsActivationInfo(JsonHelper.optObject("activationInfo", object));
    }

    /**
     * The JSON is rebuilt from the current fields. index is not written, so it survives only in
     * the parcel form.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("therePart", this.therePart);
        JSONArray array = new JSONArray();
        object.put("backPart", this.backPart);
        t5.e it = this.classes.listIterator(0);
        while (it.hasNext()) {
            array.put(((EswsBasket$BasketOffersPartsInfoClass) it.next()).createJSON());
        }
        object.put("classes", array);
        object.put("class", this.currentClass);
        JSONArray array2 = new JSONArray();
        object.put("price", this.price);
        t5.e it2 = this.prices.listIterator(0);
        while (it2.hasNext()) {
            array2.put(((EswsBasket$EswsBasketOffersPricesInfo) it2.next()).createJSON());
        }
        object.put("prices", array2);
        JSONArray array3 = new JSONArray();
        object.put("currency", this.currency);
        t5.e it3 = this.trains.listIterator(0);
        while (it3.hasNext()) {
            array3.put(((EswsBasket$EswsBasketOffersTrainsInfo) it3.next()).createJSON());
        }
        object.put("trains", array3);
        object.put("flags", this.flags);
        object.put("errInfo", this.errInfo);
        object.put("provider", this.provider);
        object.put("activationInfo", this.activationInfo);
        return object;
    }

    public EswsBasket$EswsActivationInfo getActivationInfo() {
        return this.activationInfo;
    }

    public int getBackPart() {
        return this.backPart;
    }

    public i_2 getClasses() {
        return this.classes;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getCurrentClass() {
        return this.currentClass;
    }

    public String getErrInfo() {
        return this.errInfo;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getIndex() {
        return this.index;
    }

    public int getPrice() {
        return this.price;
    }

    public i_2 getPrices() {
        return this.prices;
    }

    public String getProvider() {
        return this.provider;
    }

    public int getTherePart() {
        return this.therePart;
    }

    public i_2 getTrains() {
        return this.trains;
    }

    /**
     * True when any of bits 10 to 18 is set, which is mask 523264 (0x7FC00). For example, flags
     * 2048 or 6144 give true, while 512 or 524288 give false.
     */
    public boolean isPlaceErrorFlagSet() {
        int flags = this.flags;
        return (flags & 1024) != 0 || (flags & 2048) != 0 || (flags & 4096) != 0 || (flags & 8192) != 0 || (flags & 16384) != 0 || (flags & 32768) != 0 || (flags & 65536) != 0 || (flags & 131072) != 0 || (flags & 262144) != 0;
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.therePart);
        writer.write(this.backPart);
        writer.write(this.classes, parcelFlags);
        writer.write(this.currentClass);
        writer.write(this.price);
        writer.write(this.prices, parcelFlags);
        writer.write(this.currency);
        writer.write(this.trains, parcelFlags);
        writer.write(this.flags);
        writer.write(this.errInfo);
        writer.write(this.provider);
        // index is the only saved field that the JSON constructor never sets. It stays 0 there
        // until setIndex is called.
        writer.write(this.index);
        writer.write(this.activationInfo, parcelFlags);
    }

    public void setActivationInfo(EswsBasket$EswsActivationInfo activationInfo) {
        this.activationInfo = activationInfo;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPrices(i_2 prices) {
        this.prices = prices;
    }

    /**
     * Reads back exactly the sequence save writes. Lists come back through readImmutableList,
     * using the CREATOR of each element type.
     */
    public EswsBasket$EswsBasketOffersPartsInfo(ParcelReader reader) {
        this.therePart = reader.readInt();
        this.backPart = reader.readInt();
        this.classes = reader.readImmutableList(EswsBasket$BasketOffersPartsInfoClass.CREATOR);
        this.currentClass = reader.readString();
        this.price = reader.readInt();
        this.prices = reader.readImmutableList(EswsBasket$EswsBasketOffersPricesInfo.CREATOR);
        this.currency = reader.readInt();
        this.trains = reader.readImmutableList(EswsBasket$EswsBasketOffersTrainsInfo.CREATOR);
        this.flags = reader.readInt();
        this.errInfo = reader.readString();
        this.provider = reader.readString();
        this.index = reader.readInt();
        this.activationInfo = (EswsBasket$EswsActivationInfo) reader.readObject(EswsBasket$EswsActivationInfo.CREATOR);
    }
}
