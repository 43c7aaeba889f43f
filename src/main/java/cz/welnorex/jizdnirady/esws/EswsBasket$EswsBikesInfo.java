package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Bike count, limit and price for a basket, built from JSON, from a parcel, or by cloning with new
 * computed values.
 */
public class EswsBasket$EswsBikesInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new EswsCreator(19);

    /**
     * Počet jízdních kol.
     */
    private final int count;

    /**
     * Maximální povolený počet jízdních kol.
     */
    private final int maxCount;

    /**
     * Cena jízdného kola.
     */
    private final int price;

    private final boolean isPartial;

    private final boolean reservationTypeEnabled;

    public EswsBasket$EswsBikesInfo(int count, int maxCount, int price, boolean isPartial,
            boolean reservationTypeEnabled) {
        this.count = count;
        this.maxCount = maxCount;
        this.price = price;
        this.isPartial = isPartial;
        this.reservationTypeEnabled = reservationTypeEnabled;
    }

    /**
     * Keeps maxCount and reservationTypeEnabled from this object and replaces the rest. Cloning
     * {count 1, maxCount 3, price 50} with (2, 40, true) gives count 2, maxCount 3, price 40,
     * isPartial true.
     */
    public EswsBasket$EswsBikesInfo cloneWithComputedValues(int bikeCount, int pricePerBike, boolean partial) {
        return new EswsBasket$EswsBikesInfo(bikeCount, this.maxCount, pricePerBike, partial, this.reservationTypeEnabled);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("count", count);
        json.put("maxCount", maxCount);
        json.put("price", price);
        json.put("isPartial", isPartial);
        json.put("reservationTypeEnabled", reservationTypeEnabled);
        return json;
    }

    public int getCount() {
        return count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getPrice() {
        return price;
    }

    public boolean isPartial() {
        return isPartial;
    }

    public boolean isReservationTypeEnabled() {
        return reservationTypeEnabled;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // The order must match the ParcelReader constructor field for field.
        writer.write(count);
        writer.write(maxCount);
        writer.write(price);
        writer.write(isPartial);
        writer.write(reservationTypeEnabled);
    }

    /**
     * Missing keys fall back to 0 or false instead of throwing, so this constructor declares no
     * JSONException.
     */
    public EswsBasket$EswsBikesInfo(JSONObject json) {
        this.count = json.optInt("count");
        this.maxCount = json.optInt("maxCount");
        this.price = json.optInt("price");
        this.isPartial = json.optBoolean("isPartial");
        this.reservationTypeEnabled = json.optBoolean("reservationTypeEnabled");
    }

    public EswsBasket$EswsBikesInfo(ParcelReader reader) {
        this.count = reader.readInt();
        this.maxCount = reader.readInt();
        this.price = reader.readInt();
        this.isPartial = reader.readBoolean();
        this.reservationTypeEnabled = reader.readBoolean();
    }

}
