package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import time.DateTime;

/**
 * Activation and validity data for a ticket. Absent integers become -1 and absent dates become
 * null.
 */
public class EswsTicket$EswsIdsInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(29);
    private final DateTime activatedAt;
    private final int activationStatus;
    private final int activationType;
    private final DateTime expiresAt;
    private final DateTime validFrom;
    private final DateTime validTo;

    public EswsTicket$EswsIdsInfo(JSONObject obj) {
        // has() separates missing from present. A present but non-numeric value still gives 0
        // through optInt, not -1.
        if (obj.has("activationType"))
            activationType = obj.optInt("activationType");
        else
            activationType = -1;
        if (obj.has("activationStatus"))
            activationStatus = obj.optInt("activationStatus");
        else
            activationStatus = -1;
        if (obj.has("expiresAt"))
            expiresAt = CrwsDateFormatter.parse(JsonHelper.optString("expiresAt", obj));
        else
            expiresAt = null;
        if (obj.has("validFrom"))
            validFrom = CrwsDateFormatter.parse(JsonHelper.optString("validFrom", obj));
        else
            validFrom = null;
        if (obj.has("validTo"))
            validTo = CrwsDateFormatter.parse(JsonHelper.optString("validTo", obj));
        else
            validTo = null;
        if (obj.has("activatedAt"))
            activatedAt = CrwsDateFormatter.parse(JsonHelper.optString("activatedAt", obj));
        else
            activatedAt = null;
    }

    /**
     * Dates use the optional read/write pair because any of them may be null. Order must match
     * save.
     */
    public EswsTicket$EswsIdsInfo(ParcelReader in) {
        activationType = in.readInt();
        activationStatus = in.readInt();
        expiresAt = in.readOptDateTime();
        validFrom = in.readOptDateTime();
        validTo = in.readOptDateTime();
        activatedAt = in.readOptDateTime();
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject out = new JSONObject();
        out.put("activationType", activationType);
        out.put("activationStatus", activationStatus);
        // JSONObject.put with a null value removes the key, so absent dates are left out of the
        // output.
        out.put("expiresAt", expiresAt);
        out.put("validFrom", validFrom);
        out.put("validTo", validTo);
        out.put("activatedAt", activatedAt);
        return out;
    }

    public DateTime getActivatedAt() {
        return activatedAt;
    }

    public int getActivationStatus() {
        return activationStatus;
    }

    public int getActivationType() {
        return activationType;
    }

    public DateTime getExpiresAt() {
        return expiresAt;
    }

    public DateTime getValidFrom() {
        return validFrom;
    }

    public DateTime getValidTo() {
        return validTo;
    }

    /**
     * Empty means no activationStatus was received.
     */
    public boolean isEmpty() {
        return activationStatus == -1;
    }

    /**
     * Valid means an activationType was received; the two checks look at different fields.
     */
    public boolean isValid() {
        return activationType != -1;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        out.write(activationType);
        out.write(activationStatus);
        out.writeOpt(expiresAt);
        out.writeOpt(validFrom);
        out.writeOpt(validTo);
        out.writeOpt(activatedAt);
    }
}
