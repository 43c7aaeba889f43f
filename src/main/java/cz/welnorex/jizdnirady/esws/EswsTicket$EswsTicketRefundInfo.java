package cz.welnorex.jizdnirady.esws;

import json.JsonHelper;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import time.DateTime;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import text.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A refund record: an optional date and a price.
 */
public class EswsTicket$EswsTicketRefundInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(11);
    private final DateTime refundDate;
    private final int refundPrice;

    /**
     * The date is read as optional, so a null date written by save comes back as null.
     */
    public EswsTicket$EswsTicketRefundInfo(ParcelReader parcelReader) {
        this.refundDate = parcelReader.readOptDateTime();
        this.refundPrice = parcelReader.readInt();
    }

    /**
     * refundDate stays null when the key is absent. A missing refundPrice reads as 0.
     */
    public EswsTicket$EswsTicketRefundInfo(JSONObject object) {
        this.refundPrice = object.optInt("refundPrice");
        if (object.has("refundDate")) {
            this.refundDate = CrwsDateFormatter.parse(JsonHelper.optString("refundDate", object));
        } else {
            this.refundDate = null;
        }
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("refundDate", CrwsDateFormatter.FORMATTER.format(this.refundDate));
        object.put("refundPrice", this.refundPrice);
        return object;
    }

    public DateTime getRefundDate() {
        return this.refundDate;
    }

    public int getRefundPrice() {
        return this.refundPrice;
    }

    /**
     * Requires a date and a non-negative price. A price of 0 passes and -1 fails, so a missing
     * price (read as 0) still counts as valid when a date is present.
     */
    public boolean isValid() {
        return this.refundDate != null && this.refundPrice >= 0;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.writeOpt(this.refundDate);
        parcelWriter.write(this.refundPrice);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EswsTicketRefundInfo{refundDate=");
        sb.append(this.refundDate);
        sb.append(", refundPrice=");
        return StringUtils.appendIntAndToString(sb, this.refundPrice, '}');
    }
}
