package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * One line of an addSpecial request: which offer in which region, how many, the optional start
 * station, and the activation type.
 */
public class EswsSpecialOffers$EswsStandaloneOfferRequest extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(16);
    private final int activationType;
    private final int count;
    private final String offerId;
    private final String regionId;
    private final EswsSpecialOffers$EswsStandaloneOfferStation stationFrom;

    public EswsSpecialOffers$EswsStandaloneOfferRequest(String regionId, String offerId, int count, EswsSpecialOffers$EswsStandaloneOfferStation stationFrom, int activationType) {
        this.regionId = regionId;
        this.offerId = offerId;
        this.count = count;
        this.stationFrom = stationFrom;
        this.activationType = activationType;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("regionId", this.regionId);
        json.put("offerId", this.offerId);
        json.put("count", this.count);
        EswsSpecialOffers$EswsStandaloneOfferStation station = this.stationFrom;
        // stationFrom is optional. When it is null, the key is left out of the JSON rather than
        // sent as null.
        if (station != null) {
            json.put("stationFrom", station.createJSON());
        }
        // activationType is always sent, including 0.
        json.put("activationType", this.activationType);
        return json;
    }

    public int getActivationType() {
        return this.activationType;
    }

    public int getCount() {
        return this.count;
    }

    public String getOfferId() {
        return this.offerId;
    }

    public String getRegionId() {
        return this.regionId;
    }

    public EswsSpecialOffers$EswsStandaloneOfferStation getStationFrom() {
        return this.stationFrom;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.write(this.regionId);
        parcelWriter.write(this.offerId);
        parcelWriter.write(this.count);
        // writeOpt pairs with readOptObject in the reader constructor, so a null station survives
        // the round trip.
        parcelWriter.writeOpt(this.stationFrom, flags);
        parcelWriter.write(this.activationType);
    }

    public EswsSpecialOffers$EswsStandaloneOfferRequest(ParcelReader parcelReader) {
        this.regionId = parcelReader.readString();
        this.offerId = parcelReader.readString();
        this.count = parcelReader.readInt();
        this.stationFrom = (EswsSpecialOffers$EswsStandaloneOfferStation) parcelReader.readOptObject(EswsSpecialOffers$EswsStandaloneOfferStation.CREATOR);
        this.activationType = parcelReader.readInt();
    }
}
