package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONObject;

import a.JsonHelper;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * One filter entry of a region: id, display name, and whether it starts selected.
 */
public class EswsSpecialOffers$EswsSpecialOffersFilterInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(13);
    private final String id;
    private final boolean isPreselected;
    private final String name;

    public EswsSpecialOffers$EswsSpecialOffersFilterInfo(JSONObject json) {
        this.id = JsonHelper.readString("id", json);
        this.name = JsonHelper.readString("name", json);
        // optBoolean gives false when the key is missing or not a boolean.
        this.isPreselected = json.optBoolean("isPreselected");
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isPreselected() {
        return this.isPreselected;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // The order id, name, isPreselected must match the reader constructor.
        parcelWriter.write(this.id);
        parcelWriter.write(this.name);
        parcelWriter.write(this.isPreselected);
    }

    public EswsSpecialOffers$EswsSpecialOffersFilterInfo(ParcelReader parcelReader) {
        this.id = parcelReader.readString();
        this.name = parcelReader.readString();
        this.isPreselected = parcelReader.readBoolean();
    }
}
