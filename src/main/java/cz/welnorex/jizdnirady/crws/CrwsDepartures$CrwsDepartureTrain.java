package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One train row of a departure table, built from JSON or from a parcel. timestamp records when the
 * row was parsed.
 */
public class CrwsDepartures$CrwsDepartureTrain extends ApiBase$ApiParcelable {

    /**
     * Parcels whose class version is at or below this carry no timestamp. The reader compares
     * against the literal 1, not this constant.
     */
    public static final int LEGACY_VERSION_1 = 1;
    public static final ParcelCreator CREATOR = new CrwsCreators(26);
    private final String text;
    private final CrwsTrains$CrwsTrainInfo info;
    private final String owner;
    private final tb.c dateTime;
    private final boolean blink;
    private final int delay;
    private final String delayTxt;
    private final boolean fromTable;
    private final String delayQuery;
    private final String destination;
    private final t5.i_2 direction;
    private final String stand;
    private final String track;
    private final String idsLine;
    private final int flags;
    private final long key;
    private final int station;
    /**
     * Not final: it is set at parse time, or set to Long.MIN_VALUE for old parcels.
     */
    private long timestamp;

    public CrwsDepartures$CrwsDepartureTrain(JSONObject json) throws JSONException {
        this.text = JsonHelper.optString("text", json);
        this.info = new CrwsTrains$CrwsTrainInfo(JsonHelper.getObject("info", json));
        this.owner = JsonHelper.optString("owner", json);
        // Unlike the opt calls around it, getString throws JSONException when "dateTime" is
        // missing. That exception also fails the whole departure table being parsed.
        this.dateTime = CrwsDateFormatter.parse(json.getString("dateTime"));
        this.blink = json.optBoolean("blink");
        // A missing "delay" reads as 0, which hasDelay treats as a known delay of zero.
        this.delay = json.optInt("delay");
        this.delayTxt = JsonHelper.optString("delayTxt", json);
        this.fromTable = json.optBoolean("fromTable");
        this.delayQuery = JsonHelper.optString("delayQuery", json);
        this.destination = JsonHelper.optString("destination", json);
        // Same growth scheme as the table's records, but here every direction entry is kept.
        r0.i_2.e(4, "initialCapacity");
        Object[] elements = new Object[4];
        JSONArray array = JsonHelper.getArray("direction", json);
        int size = 0;
        for (int i = 0; i < array.length(); i++) {
            String string = array.getString(i);
            int newSize = size + 1;
            if (elements.length < newSize) {
                elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
            }
            elements[size] = string;
            size = newSize;
        }
        this.direction = t5.i_2.h(size, elements);
        this.stand = JsonHelper.optString("stand", json);
        this.track = JsonHelper.optString("track", json);
        this.idsLine = JsonHelper.optString("idsLine", json);
        this.flags = json.optInt("flags");
        this.key = json.optLong("key");
        this.station = json.optInt("station");
        // Wall-clock milliseconds at parse time. A parcel carries this value forward unchanged.
        this.timestamp = System.currentTimeMillis();
    }

    public CrwsDepartures$CrwsDepartureTrain(ParcelReader reader) {
        this.text = reader.readString();
        this.info = (CrwsTrains$CrwsTrainInfo) reader.readObject(CrwsTrains$CrwsTrainInfo.CREATOR);
        this.owner = reader.readString();
        this.dateTime = reader.readDateTime();
        this.blink = reader.readBoolean();
        this.delay = reader.readInt();
        this.delayTxt = reader.readString();
        this.fromTable = reader.readBoolean();
        this.delayQuery = reader.readString();
        this.destination = reader.readString();
        this.direction = reader.readStrings();
        this.stand = reader.readString();
        this.track = reader.readString();
        this.idsLine = reader.readString();
        this.flags = reader.readInt();
        this.key = reader.readLong();
        this.station = reader.readInt();
        // older parcels carry no timestamp
        if (reader.getClassVersion(CrwsDepartures$CrwsDepartureTrain.class.getName()) <= 1) {
            // Long.MIN_VALUE marks an unknown parse time.
            this.timestamp = Long.MIN_VALUE;
        } else {
            this.timestamp = reader.readLong();
        }
    }

    public boolean getBlink() {
        return this.blink;
    }

    public tb.c getDateTime() {
        return this.dateTime;
    }

    public int getDelay() {
        return this.delay;
    }

    public String getDelayQuery() {
        return this.delayQuery;
    }

    public String getDelayTxt() {
        return this.delayTxt;
    }

    public String getDestination() {
        return this.destination;
    }

    public t5.i_2 getDirection() {
        return this.direction;
    }

    public int getFlags() {
        return this.flags;
    }

    public boolean getFromTable() {
        return this.fromTable;
    }

    public String getIdsLine() {
        return this.idsLine;
    }

    public CrwsTrains$CrwsTrainInfo getInfo() {
        return this.info;
    }

    public long getKey() {
        return this.key;
    }

    /**
     * getShortName, getName and getLongName differ only in the sixth formatName argument: 0, 1 and
     * 2.
     */
    public String getLongName() {
        return CrwsDateFormatter.formatName(
                this.info.getType(),
                this.info.getNum1(),
                this.info.getNum2(),
                getIdsLine(),
                CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(this.info.getId()),
                2,
                null);
    }

    public String getName() {
        return CrwsDateFormatter.formatName(this.info.getType(), this.info.getNum1(), this.info.getNum2(), getIdsLine(), CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(this.info.getId()), 1, null);
    }

    public String getOwner() {
        return this.owner;
    }

    public String getShortName() {
        return CrwsDateFormatter.formatName(this.info.getType(), this.info.getNum1(), this.info.getNum2(), getIdsLine(), CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(this.info.getId()), 0, null);
    }

    public String getStand() {
        return this.stand;
    }

    public int getStation() {
        return this.station;
    }

    public String getText() {
        return this.text;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getTrack() {
        return this.track;
    }

    /**
     * Only an explicit -1 means no delay.
     */
    public boolean hasDelay() {
        return this.delay != -1;
    }

    /**
     * The scheduled time is shifted by the delay minutes when useDelay is set and a delay is
     * known. When withMargin is set, it is shifted further by 10. The result is then compared with
     * a newly created tb.c. Example: a delay of 5 with both flags passes 5 and then 10 to L.
     */
    public boolean hasLeft(boolean useDelay, boolean withMargin) {
        tb.c now;
        tb.c start = this.dateTime;
        int minutes = 0;
        // An unknown delay (-1) is never applied; minutes stays 0.
        if (useDelay && hasDelay()) {
            minutes = getDelay();
        }
        tb.c departure = start.L(minutes);
        if (withMargin) {
            departure = departure.L(10);
            now = new tb.c();
        } else {
            now = new tb.c();
        }
        return departure.i(now);
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.text);
        writer.write(this.info, parcelFlags);
        writer.write(this.owner);
        writer.write(this.dateTime);
        writer.write(this.blink);
        writer.write(this.delay);
        writer.write(this.delayTxt);
        writer.write(this.fromTable);
        writer.write(this.delayQuery);
        writer.write(this.destination);
        writer.writeStrings(this.direction);
        writer.write(this.stand);
        writer.write(this.track);
        writer.write(this.idsLine);
        writer.write(this.flags);
        writer.write(this.key);
        writer.write(this.station);
        writer.write(this.timestamp);
    }

}
