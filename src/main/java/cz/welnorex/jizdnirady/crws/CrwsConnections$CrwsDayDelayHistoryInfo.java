package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Delay for one day. The date is parsed and formatted with the same CrwsDateFormatter, so the JSON
 * can be read back.
 */
public class CrwsConnections$CrwsDayDelayHistoryInfo extends ApiBase$ApiParcelable {

    private final tb.c date;
    private final int delay;

    /**
     * The date is required, and getString throws JSONException when it is absent. A missing delay
     * reads as 0.
     */
    public CrwsConnections$CrwsDayDelayHistoryInfo(JSONObject json) throws JSONException {
        String dateTimeStr = json.getString("date");
        date = CrwsDateFormatter.INSTANCE.parse(dateTimeStr);
        delay = json.optInt("delay");
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        String dateTimeStr = CrwsDateFormatter.INSTANCE.format(date);
        jo.put("date", dateTimeStr);
        jo.put("delay", delay);
        return jo;
    }

    public tb.c getDate() {
        return date;
    }

    public int getDelay() {
        return delay;
    }

    public static final ApiCreator CREATOR = new ParcelableCreator(25);

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(date);
        parcel.write(delay);
    }

    public CrwsConnections$CrwsDayDelayHistoryInfo(ParcelReader parcel) {
        date = parcel.readDateTime();
        delay = parcel.readInt();
    }
}
