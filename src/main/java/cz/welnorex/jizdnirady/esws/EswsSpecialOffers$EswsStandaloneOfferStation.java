package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Start station of an offer request, sent as its stationFrom object.
 */
public class EswsSpecialOffers$EswsStandaloneOfferStation extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(17);
    private final int key;
    private final String name;
    private final String zone;

    public EswsSpecialOffers$EswsStandaloneOfferStation(int key, String name, String zone) {
        this.key = key;
        this.name = name;
        this.zone = zone;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // key is always sent, even when it is 0.
        json.put("key", this.key);
        json.put("name", this.name);
        String zoneValue = this.zone;
        // zone is omitted when null or empty, so an empty zone and a missing zone produce the same
        // JSON.
        if (zoneValue != null && !zoneValue.isEmpty()) {
            json.put("zone", this.zone);
        }
        return json;
    }

    public int getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public String getZone() {
        return this.zone;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // The order key, name, zone matches the reader constructor.
        parcelWriter.write(this.key);
        parcelWriter.write(this.name);
        parcelWriter.write(this.zone);
    }

    public EswsSpecialOffers$EswsStandaloneOfferStation(ParcelReader parcelReader) {
        this.key = parcelReader.readInt();
        this.name = parcelReader.readString();
        this.zone = parcelReader.readString();
    }
}
