package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * An alternative offer made up of an id, a price and three text fields.
 */
public class EswsBasket$EswsAlternativeOffer extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(3);
    private final String description;
    private final String descriptionDetails;
    private final String offerID;
    private final int price;
    private final String title;

    public EswsBasket$EswsAlternativeOffer(JSONObject json) {
        this.offerID = JsonHelper.getString("offerID", json);
        // optInt gives 0 when "price" is missing.
        this.price = json.optInt("price");
        this.title = JsonHelper.getString("title", json);
        this.description = JsonHelper.getString("description", json);
        this.descriptionDetails = JsonHelper.getString("descriptionDetails", json);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("direction", this.offerID);
        json.put("price", this.price);
        json.put("currency", this.title);
        json.put("tarCode", this.description);
        json.put("warning", this.descriptionDetails);
        return json;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDescriptionDetails() {
        return this.descriptionDetails;
    }

    public String getOfferID() {
        return this.offerID;
    }

    public int getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Parcel order is offerID, price, title, description, descriptionDetails. The ParcelReader
     * constructor must read in this same order, or values land in the wrong fields.
     */
    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.offerID);
        parcel.write(this.price);
        parcel.write(this.title);
        parcel.write(this.description);
        parcel.write(this.descriptionDetails);
    }

    public EswsBasket$EswsAlternativeOffer(ParcelReader parcel) {
        this.offerID = parcel.readString();
        this.price = parcel.readInt();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.descriptionDetails = parcel.readString();
    }
}
