/*
 * Holds one train leg of a found connection, together with alternative earlier and later trains on
 * the same link and a selected index that decides which of them most getters report. Instances are
 * built from JSON, from a versioned parcel or by the clone helpers, and are written back by
 * createJSON and save, which keep the same key names and field order as the readers. Most
 * per-train getters go through getCurrentTrain, so changing selectedTrainIndex switches dates,
 * delay, stops and train data at once. Link-level fields such as linkDesc, category, recommended
 * coaches and the delay histories stay on the outer object. canFollow and the delay-aware time
 * methods combine the selected train's times with its link distance and delay.
 */
package cz.welnorex.jizdnirady.crws;

import com.google.android.gms.maps.model.LatLng;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.JsonHelper;
import a9.StringUtils;
import i7.CustomerProfileTranslationDao;
import t5.ImmutableList;
import tb.DateTime;

public class CrwsConnections$CrwsConnectionTrainInfo extends ApiBase$ApiParcelable implements ConnectionInfo {
    /**
     * Return codes of canFollow. OK means the given time leaves enough margin before this train
     * departs. NOT means this train departs before the given time. TRANSFER means the given time
     * is before departure, but by less than linkDist.
     */
    public static final int CAN_FOLLOW_STATE_NOT = 1;
    public static final int CAN_FOLLOW_STATE_OK = 0;
    public static final int CAN_FOLLOW_STATE_TRANSFER = 2;
    /**
     * Parcel class versions at which later fields were added. The parcel constructor compares the
     * stored version against the same values, written there as literals, to decide which fields
     * the parcel contains.
     */
    public static final int LEGACY_VERSION_1 = 1;
    public static final int LEGACY_VERSION_2 = 2;
    public static final int LEGACY_VERSION_3 = 3;
    public static final int LEGACY_VERSION_4 = 4;
    public static final int LEGACY_VERSION_5 = 5;
    public static final int LEGACY_VERSION_6 = 6;
    /**
     * Also passed to readImmutableList, so nested previous and next trains are read back as this
     * same type.
     */
    public static final z7.ApiCreator CREATOR = new ParcelableCreator(24);
    private final int category;
    private final DateTime dateTime1;
    private final DateTime dateTime2;
    /**
     * The delay fields are not final because the setters and cloneWtdelay replace them after
     * construction.
     */
    private String delayQuery;
    private String delayText;
    private final String distance;
    private final boolean fromTable;
    private final int linkDist;
    /**
     * Sign selects the train. Zero selects this object, -n selects prevTrains element n-1 and +n
     * selects nextTrains element n-1. For example, -2 selects prevTrains.get(1).
     */
    private int selectedTrainIndex;
    private boolean someTrainsCutInBackConnection;
    private final int subCategory;
    private final String timeLength;
    private final CrwsTrains$CrwsTrainDataInfo trainData;
    /**
     * linkCoorX and linkCoorY are parallel lists of doubles that getTransferCoors pairs by index.
     * prevTrains and nextTrains hold alternative trains of this same type.
     */
    private ImmutableList linkCoorX, linkCoorY, nextTrains, prevTrains;
    private String linkDesc;
    private CrwsConnections$CrwsLinkHintInfo linkHint;
    private CrwsConnections$CrwsRecommendedCoachInfo recommendedCoaches;
    private final int from, to;
    /**
     * The value -1 is treated by hasDelay as "no delay known"; the time helpers clamp negative
     * values to 0.
     */
    private int delay;
    private CrwsConnections$CrwsDelayHistoryInfo fromDelayHistory, toDelayHistory;
    /**
     * Set to Long.MIN_VALUE for version-1 parcels, and to the parse time when built from JSON.
     */
    private long timestamp;
    private final boolean hasPreReservation;

    /**
     * Stores every argument as given, with no checks. The clone helpers rely on this to rebuild an
     * instance with one group of fields changed.
     */
    public CrwsConnections$CrwsConnectionTrainInfo(CrwsTrains$CrwsTrainDataInfo trainData, int from, int to,
                                                   DateTime dateTime1, DateTime dateTime2, int linkDist, String distance,
                                                   String timeLength, int delay, String delayText, boolean fromTable, String delayQuery,
                                                   boolean hasPreReservation, long timestamp, ImmutableList prevTrains, ImmutableList nextTrains,
                                                   int selectedTrainIndex, boolean someTrainsCutInBackConnection, String linkDesc,
                                                   CrwsConnections$CrwsDelayHistoryInfo fromDelayHistory, CrwsConnections$CrwsDelayHistoryInfo toDelayHistory,
                                                   int category, int subCategory, ImmutableList linkCoorX, ImmutableList linkCoorY,
                                                   CrwsConnections$CrwsLinkHintInfo linkHint, CrwsConnections$CrwsRecommendedCoachInfo recommendedCoaches) {
        this.trainData = trainData;
        this.from = from;
        this.to = to;
        this.dateTime1 = dateTime1;
        this.dateTime2 = dateTime2;
        this.linkDist = linkDist;
        this.distance = distance;
        this.timeLength = timeLength;
        this.delay = delay;
        this.delayText = delayText;
        this.fromTable = fromTable;
        this.delayQuery = delayQuery;
        this.hasPreReservation = hasPreReservation;
        this.timestamp = timestamp;
        this.prevTrains = prevTrains;
        this.nextTrains = nextTrains;
        this.selectedTrainIndex = selectedTrainIndex;
        this.someTrainsCutInBackConnection = someTrainsCutInBackConnection;
        this.linkDesc = linkDesc;
        this.fromDelayHistory = fromDelayHistory;
        this.toDelayHistory = toDelayHistory;
        this.category = category;
        this.subCategory = subCategory;
        this.linkCoorX = linkCoorX;
        this.linkCoorY = linkCoorY;
        this.linkHint = linkHint;
        this.recommendedCoaches = recommendedCoaches;
    }

    /**
     * Reads fields in exactly the order save writes them. Each later group is read only when the
     * stored class version is high enough; otherwise it gets a default, so older parcels still
     * load.
     */
    public CrwsConnections$CrwsConnectionTrainInfo(z7.ParcelReader parcelReader) {
        String name;
        this.selectedTrainIndex = 0;
        this.trainData = (CrwsTrains$CrwsTrainDataInfo) parcelReader.readObject(CrwsTrains$CrwsTrainDataInfo.CREATOR);
        this.from = parcelReader.readInt();
        this.to = parcelReader.readInt();
        this.dateTime1 = parcelReader.readDateTime();
        this.dateTime2 = parcelReader.readDateTime();
        this.linkDist = parcelReader.readInt();
        this.distance = parcelReader.readString();
        this.timeLength = parcelReader.readString();
        this.delay = parcelReader.readInt();
        this.delayText = parcelReader.readString();
        this.fromTable = parcelReader.readBoolean();
        this.delayQuery = parcelReader.readString();
        this.hasPreReservation = parcelReader.readBoolean();
        // Version-1 parcels end before the timestamp. They get Long.MIN_VALUE, empty alternative
        // lists and index 0, so getCurrentTrain returns this object.
        if (parcelReader.getClassVersion(CrwsConnections$CrwsConnectionTrainInfo.class.getName()) <= 1) {
            this.timestamp = Long.MIN_VALUE;
            t5.e emptyIterator = ImmutableList.b;
            ImmutableList emptyList = t5.h1_2.e;
            this.prevTrains = emptyList;
            this.nextTrains = emptyList;
            this.selectedTrainIndex = 0;
        } else {
            this.timestamp = parcelReader.readLong();
            this.prevTrains = parcelReader.readImmutableList(CREATOR);
            this.nextTrains = parcelReader.readImmutableList(CREATOR);
            this.selectedTrainIndex = parcelReader.readInt();
        }
        // Parcels of version 2 or older lack the cut flag, so it defaults to false.
        if (parcelReader.getClassVersion(CrwsConnections$CrwsConnectionTrainInfo.class.getName()) <= 2) {
            this.someTrainsCutInBackConnection = false;
        } else {
            this.someTrainsCutInBackConnection = parcelReader.readBoolean();
        }
        // Parcels of version 3 or older lack the link description, so it defaults to an empty
        // description.
        if (parcelReader.getClassVersion(CrwsConnections$CrwsConnectionTrainInfo.class.getName()) <= 3) {
            name = "";
        } else {
            name = parcelReader.readString();
        }
        this.linkDesc = name;
        // Parcels of version 4 or older have no delay histories. Both stay null, so
        // hasSomethingInDelayHistory returns false.
        if (parcelReader.getClassVersion(CrwsConnections$CrwsConnectionTrainInfo.class.getName()) <= 4) {
            this.fromDelayHistory = null;
            this.toDelayHistory = null;
        } else {
            this.fromDelayHistory = (CrwsConnections$CrwsDelayHistoryInfo) parcelReader.readOptObject(CrwsConnections$CrwsDelayHistoryInfo.CREATOR);
            this.toDelayHistory = (CrwsConnections$CrwsDelayHistoryInfo) parcelReader.readOptObject(CrwsConnections$CrwsDelayHistoryInfo.CREATOR);
        }
        // Parcels of version 5 or older lack categories. They get 0, the same value the JSON
        // constructor uses when both category keys are absent.
        if (parcelReader.getClassVersion(CrwsConnections$CrwsConnectionTrainInfo.class.getName()) <= 5) {
            this.category = 0;
            this.subCategory = 0;
        } else {
            this.category = parcelReader.readInt();
            this.subCategory = parcelReader.readInt();
        }
        // Parcels of version 6 or older get empty coordinate lists, so getTransferCoors returns an
        // empty list; they also get no link hint and no coach info.
        if (parcelReader.getClassVersion(CrwsConnections$CrwsConnectionTrainInfo.class.getName()) <= 6) {
            t5.e emptyIterator = ImmutableList.b;
            this.linkCoorX = t5.h1_2.e;
            this.linkCoorY = t5.h1_2.e;
            this.linkHint = null;
            this.recommendedCoaches = null;
        } else {
            this.linkCoorX = parcelReader.readOptDoubles();
            this.linkCoorY = parcelReader.readOptDoubles();
            this.linkHint = (CrwsConnections$CrwsLinkHintInfo) parcelReader.readOptObject(CrwsConnections$CrwsLinkHintInfo.CREATOR);
            this.recommendedCoaches = (CrwsConnections$CrwsRecommendedCoachInfo) parcelReader.readOptObject(CrwsConnections$CrwsRecommendedCoachInfo.CREATOR);
        }
    }

    /**
     * These static accessors read the raw field of the given object. They bypass the
     * selected-train logic that the instance getters apply.
     */
    public static DateTime getDateTime1Of(CrwsConnections$CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo) {
        return crwsConnections$CrwsConnectionTrainInfo.dateTime1;
    }

    public static int getFromOf(CrwsConnections$CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo) {
        return crwsConnections$CrwsConnectionTrainInfo.from;
    }

    public static CrwsTrains$CrwsTrainDataInfo getTrainDataOf(CrwsConnections$CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo) {
        return crwsConnections$CrwsConnectionTrainInfo.trainData;
    }

    public void addLegends(Set<CrwsTrains$CrwsLegend> set, boolean z) {
        // Uses the selected train's own data and its own from and to stop indexes, passing the
        // flag through unchanged.
        getCurrentTrain().trainData.addLegends(set, getCurrentTrain().from, getCurrentTrain().to, z);
    }

    /**
     * Uses the selected train's departure and link distance. linkDist is scaled by 60000, the
     * milliseconds in a minute. Example: given time 10:00, linkDist 5 and departure 10:03 gives
     * 10:05 > 10:03, so 2. A departure at 10:10 gives 0, and a given time of 10:20 gives 1.
     */
    public int canFollow(DateTime dateTime) {
        if (dateTime.a > getDateTime1().a) {
            return 1;
        }
        if (dateTime.a <= getDateTime1().a && dateTime.a + getLinkDist() * 60000 > getDateTime1().a) {
            return 2;
        }
        return 0;
    }

    /**
     * Copies this object's own fields, not the selected train's, passing the same references, and
     * changes only the cut flag.
     */
    public CrwsConnections$CrwsConnectionTrainInfo cloneWtCutConnections(boolean someTrainsCutInBackConnection) {
        CrwsConnections$CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo= new CrwsConnections$CrwsConnectionTrainInfo(this.trainData, this.from, this.to, this.dateTime1, this.dateTime2, this.linkDist, this.distance, this.timeLength, this.delay, this.delayText, this.fromTable, this.delayQuery, this.hasPreReservation, this.timestamp, this.prevTrains, this.nextTrains, this.selectedTrainIndex, someTrainsCutInBackConnection, this.linkDesc, this.fromDelayHistory, this.toDelayHistory, this.category, this.subCategory, this.linkCoorX, this.linkCoorY, this.linkHint, this.recommendedCoaches);
        return crwsConnections$CrwsConnectionTrainInfo;
    }

    /**
     * Same as cloneWtCutConnections, but replaces delay, delayText, fromTable and timestamp.
     * delayQuery and the selection are kept.
     */
    public CrwsConnections$CrwsConnectionTrainInfo cloneWtdelay(int delay, String delayText, boolean fromTable, long timestamp) {
        return new CrwsConnections$CrwsConnectionTrainInfo(this.trainData, this.from, this.to, this.dateTime1, this.dateTime2, this.linkDist, this.distance, this.timeLength, delay, delayText, fromTable, this.delayQuery, this.hasPreReservation, timestamp, this.prevTrains, this.nextTrains, this.selectedTrainIndex, this.someTrainsCutInBackConnection, this.linkDesc, this.fromDelayHistory, this.toDelayHistory, this.category, this.subCategory, this.linkCoorX, this.linkCoorY, this.linkHint, this.recommendedCoaches);
    }

    public JSONObject createJSON() throws JSONException {
        // Key names here must match those the JSON constructor reads. The timestamp is written,
        // but that constructor replaces it with the parse time.
        JSONObject json = new JSONObject().put("trainData", this.trainData.createJSON()).put("from", this.from).put("to", this.to).put("dateTime1", CrwsDateFormatter.DATE_TIME_FORMATTER.c(this.dateTime1)).put("dateTime2", CrwsDateFormatter.DATE_TIME_FORMATTER.c(this.dateTime2)).put("linkDist", this.linkDist).put("distance", this.distance).put("timeLength", this.timeLength).put("delay", this.delay).put("delayText", this.delayText).put("fromTable", this.fromTable).put("delayQuery", this.delayQuery).put("hasPreReservation", this.hasPreReservation).put("timestamp", this.timestamp);
        JSONArray jSONArray = new JSONArray();
        // Each alternative train is serialized recursively through its own createJSON, including
        // its own prev and next lists.
        t5.e it = this.prevTrains.listIterator(0);
        while (it.hasNext()) {
            jSONArray.put(((CrwsConnections$CrwsConnectionTrainInfo) it.next()).createJSON());
        }
        // puts the array under the key and returns a new empty array
        JSONArray nextTrainsArray = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(json, "prevTrains", jSONArray);
        t5.e it2 = this.nextTrains.listIterator(0);
        while (it2.hasNext()) {
            nextTrainsArray.put(((CrwsConnections$CrwsConnectionTrainInfo) it2.next()).createJSON());
        }
        json.put("nextTrains", nextTrainsArray);
        json.put("selectedTrainIndex", this.selectedTrainIndex);
        json.put("linkDesc", this.linkDesc);
        // Optional parts are omitted when null. The destination history goes under
        // "toHistoryDelay", which is also the key the JSON constructor reads.
        if (this.fromDelayHistory != null) {
            json.put("fromDelayHistory", this.fromDelayHistory.createJSON());
        }
        if (this.toDelayHistory != null) {
            json.put("toHistoryDelay", this.toDelayHistory.createJSON());
        }
        // Categories are written as "cat" and "subcat". The reader also falls back to "trCategory"
        // and "trSubCategory".
        json.put("cat", this.category);
        // Stores subcat and returns a fresh array, which then collects the X coordinates.
        JSONArray linkCoorXArray = com.albedor.threeds.sdk.infrastructure.DataHelpers.putAndNewArray(json, "subcat", this.subCategory);
        t5.e it3 = this.linkCoorX.listIterator(0);
        while (it3.hasNext()) {
            linkCoorXArray.put((Double) it3.next());
        }
        // Stores the X array under "linkCoorX" and returns a fresh array for the Y coordinates.
        JSONArray linkCoorYArray = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(json, "linkCoorX", linkCoorXArray);
        t5.e it4 = this.linkCoorY.listIterator(0);
        while (it4.hasNext()) {
            linkCoorYArray.put((Double) it4.next());
        }
        json.put("linkCoorY", linkCoorYArray);
        if (this.linkHint != null) {
            json.put("linkHint", this.linkHint.createJSON());
        }
        if (this.recommendedCoaches != null) {
            json.put("recommendedCoaches", this.recommendedCoaches.createJSON());
        }
        return json;
    }

    public CrwsTrains$CrwsTrainRouteInfo getArrStop() {
        // Uses the outer object's arrival index on the selected train's route, clamped to the last
        // stop. For example, with 5 stops and to = 7, it returns index 4.
        return (CrwsTrains$CrwsTrainRouteInfo) getCurrentTrain().trainData.getRoute().get(this.to < getCurrentTrain().trainData.getRoute().size() ? this.to : getCurrentTrain().trainData.getRoute().size() - 1);
    }

    public DateTime getArrivalWithDelay() {
        // Negative delays, including the -1 "no delay" marker, are clamped to 0 before being
        // passed to L.
        return getDateTime2().L(Math.max(getDelay(), 0));
    }

    public int getCategory() {
        return this.category;
    }

    /**
     * Only emptiness is checked, so a nonzero index must fall within its list. When the list on
     * the chosen side is null or empty, the method falls back to this object. Example: index 3
     * with four next trains returns nextTrains.get(2).
     */
    public CrwsConnections$CrwsConnectionTrainInfo getCurrentTrain() {
        if (!(this.prevTrains == null || this.prevTrains.isEmpty()) && this.selectedTrainIndex < 0) {
            return (CrwsConnections$CrwsConnectionTrainInfo) this.prevTrains.get(Math.abs(this.selectedTrainIndex) - 1);
        }
        if (!(this.nextTrains == null || this.nextTrains.isEmpty()) && this.selectedTrainIndex > 0) {
            return (CrwsConnections$CrwsConnectionTrainInfo) this.nextTrains.get(this.selectedTrainIndex - 1);
        }
        return this;
    }

    public CrwsConnections$CrwsConnectionTrainInfo getCurrentTrainLeft() {
        ImmutableList immutableList;
        // Steps one train toward earlier ones. For index 0, index-1 is -1, giving
        // prevTrains.get(0). For index -1 it gives prevTrains.get(1) if at least 2 exist. For any
        // index of 1 or more, or when the step runs past the list, it returns this.
        return ((immutableList = this.prevTrains) == null || immutableList.isEmpty() || this.selectedTrainIndex - 1 >= 0 || this.prevTrains.size() < Math.abs(this.selectedTrainIndex - 1)) ? this : (CrwsConnections$CrwsConnectionTrainInfo) this.prevTrains.get(Math.abs(this.selectedTrainIndex - 1) - 1);
    }

    public CrwsConnections$CrwsConnectionTrainInfo getCurrentTrainRight() {
        ImmutableList immutableList;
        // Steps one train toward later ones. Index 0 gives nextTrains.get(0) and index 2 gives
        // nextTrains.get(2) if at least 3 exist. Any negative index, an empty list or a step past
        // the end returns this.
        return ((immutableList = this.nextTrains) == null || immutableList.isEmpty() || this.selectedTrainIndex + 1 <= 0 || this.nextTrains.size() < this.selectedTrainIndex + 1) ? this : (CrwsConnections$CrwsConnectionTrainInfo) this.nextTrains.get(this.selectedTrainIndex);
    }

    public DateTime getDateTime1() {
        return getCurrentTrain().dateTime1;
    }

    public DateTime getDateTime2() {
        return getCurrentTrain().dateTime2;
    }

    public int getDelay() {
        return getCurrentTrain().delay;
    }

    @Override
    public String getDelayQuery() {
        return getCurrentTrain().delayQuery;
    }

    public String getDelayText() {
        return getCurrentTrain().delayText;
    }

    public CrwsTrains$CrwsTrainRouteInfo getDepStop() {
        // Unlike getArrStop, no clamping is done. The outer object's departure index is applied to
        // the selected train's route.
        return (CrwsTrains$CrwsTrainRouteInfo) getCurrentTrain().trainData.getRoute().get(this.from);
    }

    public DateTime getDepartureWithDelay() {
        return getDateTime1().L(Math.max(getDelay(), 0));
    }

    public String getDistance() {
        return getCurrentTrain().distance;
    }

    @Override
    public String getFormattedLinkDesc() {
        // Wraps a non-empty description in a leading space and parentheses. For example, "abc"
        // becomes " (abc)".
        return this.linkDesc.isEmpty() ? "" : StringUtils.appendAndBuild(new StringBuilder(" ("), this.linkDesc, ")");
    }

    @Override
    public int getFrom() {
        return getCurrentTrain().from;
    }

    /**
     * linkDesc, the delay histories, recommended coaches and the categories are read from this
     * object itself, whichever train is selected.
     */
    public CrwsConnections$CrwsDelayHistoryInfo getFromDelayHistory() {
        return this.fromDelayHistory;
    }

    public boolean getFromTable() {
        return getCurrentTrain().fromTable;
    }

    public boolean getHasPreReservation() {
        return getCurrentTrain().hasPreReservation;
    }

    public String getLinkDesc() {
        return this.linkDesc;
    }

    @Override
    public int getLinkDist() {
        return getCurrentTrain().linkDist;
    }

    public CrwsConnections$CrwsLinkHintInfo getLinkHint() {
        // Goes through the selected train, unlike getRecommendedCoaches, which reads this object.
        return getCurrentTrain().linkHint;
    }

    public ImmutableList getNextTrains() {
        return this.nextTrains;
    }

    public ImmutableList getPrevTrains() {
        return this.prevTrains;
    }

    public CrwsConnections$CrwsRecommendedCoachInfo getRecommendedCoaches() {
        return this.recommendedCoaches;
    }

    public int getSelectedTrainIndex() {
        return this.selectedTrainIndex;
    }

    public int getSubCategory() {
        return this.subCategory;
    }

    public String getTimeLength() {
        return getCurrentTrain().timeLength;
    }

    public long getTimestamp() {
        return getCurrentTrain().timestamp;
    }

    @Override
    public int getTo() {
        return getCurrentTrain().to;
    }

    public CrwsConnections$CrwsDelayHistoryInfo getToDelayHistory() {
        return this.toDelayHistory;
    }

    public CrwsTrains$CrwsTrainDataInfo getTrainData() {
        return getCurrentTrain().trainData;
    }

    public CrwsTrains$CrwsTrainDataInfo getTrainDataLeft() {
        return getCurrentTrainLeft().trainData;
    }

    public CrwsTrains$CrwsTrainDataInfo getTrainDataRight() {
        return getCurrentTrainRight().trainData;
    }

    @Override
    public ImmutableList getTransferCoors() {
        // A point list is built only when both coordinate lists are non-empty and equally long;
        // otherwise an empty list is returned. X values become the latitude and Y values the
        // longitude. For example, X [50.08, 50.09] and Y [14.42, 14.43] give two LatLng points.
        if (this.linkCoorX.isEmpty() || this.linkCoorY.isEmpty() || this.linkCoorX.size() != this.linkCoorY.size()) {
            t5.e emptyIterator = ImmutableList.b;
            return t5.h1_2.e;
        }
        t5.d builder = ImmutableList.i();
        for (int i2 = 0; i2 < this.linkCoorX.size(); i2++) {
            builder.a(new LatLng(((Double) this.linkCoorX.get(i2)).doubleValue(), ((Double) this.linkCoorY.get(i2)).doubleValue()));
        }
        return builder.f();
    }

    @Override
    public CrwsTrains$CrwsTrainDataInfo getTrip() {
        return getCurrentTrain().trainData;
    }

    public boolean hasArrived() {
        // Compares a freshly created DateTime with the delay-adjusted arrival, so the result
        // depends on when it is called.
        return new DateTime().f(getArrivalWithDelay());
    }

    public boolean hasDelay() {
        // Reads this object's own delay field, not the selected train's. Only -1 counts as absent,
        // so 0 counts as a known delay.
        return this.delay != -1;
    }

    public boolean hasDeparted() {
        return new DateTime().f(getDepartureWithDelay());
    }

    public boolean hasSomethingInDelayHistory() {
        // The origin history is checked first. Either history, when present with a non-empty day
        // list, makes the result true.
        if (this.fromDelayHistory != null && !CrwsConnections$CrwsDelayHistoryInfo.dayDelaysHistoryOf(this.fromDelayHistory).isEmpty()) {
            return true;
        }
        if (this.toDelayHistory == null || CrwsConnections$CrwsDelayHistoryInfo.dayDelaysHistoryOf(this.toDelayHistory).isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean isSomeTrainsCutInBackConnection() {
        return this.someTrainsCutInBackConnection;
    }

    @Override // cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable
    public void save(z7.ParcelWriter parcelWriter, int i) {
        // Writes every field unconditionally, in the newest layout. The order must stay identical
        // to the parcel constructor's reads, and a new field must be appended here and gated there
        // by a new version.
        parcelWriter.write(this.trainData, i);
        parcelWriter.write(this.from);
        parcelWriter.write(this.to);
        parcelWriter.write(this.dateTime1);
        parcelWriter.write(this.dateTime2);
        parcelWriter.write(this.linkDist);
        parcelWriter.write(this.distance);
        parcelWriter.write(this.timeLength);
        parcelWriter.write(this.delay);
        parcelWriter.write(this.delayText);
        parcelWriter.write(this.fromTable);
        parcelWriter.write(this.delayQuery);
        parcelWriter.write(this.hasPreReservation);
        parcelWriter.write(this.timestamp);
        parcelWriter.write(this.prevTrains, i);
        parcelWriter.write(this.nextTrains, i);
        parcelWriter.write(this.selectedTrainIndex);
        parcelWriter.write(this.someTrainsCutInBackConnection);
        parcelWriter.write(this.linkDesc);
        parcelWriter.writeOpt(this.fromDelayHistory, i);
        parcelWriter.writeOpt(this.toDelayHistory, i);
        parcelWriter.write(this.category);
        parcelWriter.write(this.subCategory);
        parcelWriter.writeOptDoubles(this.linkCoorX);
        parcelWriter.writeOptDoubles(this.linkCoorY);
        parcelWriter.writeOpt(this.linkHint, i);
        parcelWriter.writeOpt(this.recommendedCoaches, i);
    }

    /**
     * Setters change only this object. Because the getters read through getCurrentTrain, a change
     * made here is not seen through getDelay and similar getters while another train is selected.
     */
    public void setDelay(int i) {
        this.delay = i;
    }

    public void setDelayQuery(String str) {
        this.delayQuery = str;
    }

    public void setDelayText(String str) {
        this.delayText = str;
    }

    public void setNextTrains(ImmutableList immutableList) {
        this.nextTrains = immutableList;
    }

    public void setPrevTrains(ImmutableList immutableList) {
        this.prevTrains = immutableList;
    }

    public void setSelectedTrainIndex(int i) {
        // No range check is done. getCurrentTrain later indexes prevTrains or nextTrains directly
        // with this value.
        this.selectedTrainIndex = i;
    }

    public void setSomeTrainsCutInBackConnection(boolean z) {
        this.someTrainsCutInBackConnection = z;
    }

    public void setTimestamp(long j) {
        this.timestamp = j;
    }

    public CrwsTrains$CrwsTrainRouteInfo getArrStop(int i) {
        // Uses the outer object's to index on the route of the train at position i, with no
        // clamping.
        return (CrwsTrains$CrwsTrainRouteInfo) getCurrentTrain(i).trainData.getRoute().get(this.to);
    }

    public DateTime getDateTime1(int i) {
        // These positional getters dereference getCurrentTrain(i), which returns null past the end
        // of either list, so callers must keep i within range.
        return getCurrentTrain(i).dateTime1;
    }

    public DateTime getDateTime2(int i) {
        return getCurrentTrain(i).dateTime2;
    }

    public int getDelay(int i) {
        return getCurrentTrain(i).delay;
    }

    public String getDelayQuery(int i) {
        return getCurrentTrain(i).delayQuery;
    }

    public String getDelayText(int i) {
        return getCurrentTrain(i).delayText;
    }

    public CrwsTrains$CrwsTrainRouteInfo getDepStop(int i) {
        return (CrwsTrains$CrwsTrainRouteInfo) getCurrentTrain(i).trainData.getRoute().get(this.from);
    }

    public String getDistance(int i) {
        return getCurrentTrain(i).distance;
    }

    public int getFrom(int i) {
        return getCurrentTrain(i).from;
    }

    public boolean getFromTable(int i) {
        return getCurrentTrain(i).fromTable;
    }

    public boolean getHasPreReservation(int i) {
        return getCurrentTrain(i).hasPreReservation;
    }

    public int getLinkDist(int i) {
        return getCurrentTrain(i).linkDist;
    }

    public String getTimeLength(int i) {
        return getCurrentTrain(i).timeLength;
    }

    public long getTimestamp(int i) {
        return getCurrentTrain(i).timestamp;
    }

    public int getTo(int i) {
        return getCurrentTrain(i).to;
    }

    public CrwsTrains$CrwsTrainDataInfo getTrainData(int i) {
        return getCurrentTrain(i).trainData;
    }

    // position 7 is this train, lower positions are previous trains, higher ones next trains
    public CrwsConnections$CrwsConnectionTrainInfo getCurrentTrain(int i) {
        // Example: i = 5 gives offset -2 and prevTrains.get(1). An offset reaching past the list
        // returns null, while an empty list on that side falls through to this.
        int offset = i - 7;
        if (!(this.prevTrains == null || this.prevTrains.isEmpty()) && offset < 0) {
            if (Math.abs(offset) - 1 < this.prevTrains.size()) {
                return (CrwsConnections$CrwsConnectionTrainInfo) this.prevTrains.get(Math.abs(offset) - 1);
            }
            return null;
        }
        if (!(this.nextTrains == null || this.nextTrains.isEmpty()) && offset > 0) {
            // i - 8 equals offset - 1, so position 8 maps to nextTrains.get(0).
            int nextIndex = i - 8;
            if (nextIndex < this.nextTrains.size()) {
                return (CrwsConnections$CrwsConnectionTrainInfo) this.nextTrains.get(nextIndex);
            }
            return null;
        }
        return this;
    }

    public CrwsConnections$CrwsConnectionTrainInfo(JSONObject jSONObject, boolean z) throws JSONException {
        // Missing integer fields default to 0 and missing booleans to false. The two date strings
        // are required: getString throws JSONException when a key is absent.
        this.selectedTrainIndex = 0;
        this.from = jSONObject.optInt("from");
        this.to = jSONObject.optInt("to");
        this.dateTime1 = CrwsDateFormatter.parseDateTime(jSONObject.getString("dateTime1"));
        this.dateTime2 = CrwsDateFormatter.parseDateTime(jSONObject.getString("dateTime2"));
        this.linkDist = jSONObject.optInt("linkDist");
        this.distance = JsonHelper.getString("distance", jSONObject);
        this.timeLength = JsonHelper.getString("timeLength", jSONObject);
        this.delay = jSONObject.optInt("delay");
        this.delayText = JsonHelper.getString("delayText", jSONObject);
        this.fromTable = jSONObject.optBoolean("fromTable");
        this.delayQuery = JsonHelper.getString("delayQuery", jSONObject);
        this.hasPreReservation = jSONObject.optBoolean("hasPreReservation");
        // The stored timestamp is ignored, and the time of parsing is used instead.
        this.timestamp = System.currentTimeMillis();
        // The flag z is passed to the train data, while nested alternative trains below are always
        // parsed with true.
        this.trainData = new CrwsTrains$CrwsTrainDataInfo(JsonHelper.getObject("trainData", jSONObject), new CustomerProfileTranslationDao(this, 9), z, -1, -1);
        // The list starts with room for 4 items. When a new item would not fit, the array is
        // copied to a size chosen by t5.b.c. For example, the fifth train triggers a copy from
        // length 4. ImmutableList.h then builds the list from the first count slots.
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] prevTrainsItems = new Object[4];
        JSONArray prevTrainsJson = JsonHelper.getArray("prevTrains", jSONObject);
        int prevTrainsCount = 0;
        for (int i = 0; i < prevTrainsJson.length(); i++) {
            CrwsConnections$CrwsConnectionTrainInfo train = new CrwsConnections$CrwsConnectionTrainInfo(prevTrainsJson.getJSONObject(i), true);
            int newCount = prevTrainsCount + 1;
            if (prevTrainsItems.length < newCount) {
                prevTrainsItems = Arrays.copyOf(prevTrainsItems, t5.b.c(prevTrainsItems.length, newCount));
            }
            prevTrainsItems[prevTrainsCount] = train;
            prevTrainsCount = newCount;
        }
        this.prevTrains = ImmutableList.h(prevTrainsCount, prevTrainsItems);
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] nextTrainsItems = new Object[4];
        JSONArray nextTrainsJson = JsonHelper.getArray("nextTrains", jSONObject);
        int nextTrainsCount = 0;
        for (int i2 = 0; i2 < nextTrainsJson.length(); i2++) {
            CrwsConnections$CrwsConnectionTrainInfo train = new CrwsConnections$CrwsConnectionTrainInfo(nextTrainsJson.getJSONObject(i2), true);
            int newCount = nextTrainsCount + 1;
            if (nextTrainsItems.length < newCount) {
                nextTrainsItems = Arrays.copyOf(nextTrainsItems, t5.b.c(nextTrainsItems.length, newCount));
            }
            nextTrainsItems[nextTrainsCount] = train;
            nextTrainsCount = newCount;
        }
        this.nextTrains = ImmutableList.h(nextTrainsCount, nextTrainsItems);
        // Read after both lists are built. The value is kept as stored, and no range check is
        // done.
        this.selectedTrainIndex = jSONObject.optInt("selectedTrainIndex");
        this.linkDesc = JsonHelper.getString("linkDesc", jSONObject);
        JSONObject fromDelayHistoryJson = jSONObject.optJSONObject("fromDelayHistory");
        this.fromDelayHistory = fromDelayHistoryJson == null ? null : new CrwsConnections$CrwsDelayHistoryInfo(JsonHelper.getObject("fromDelayHistory", jSONObject));
        this.toDelayHistory = jSONObject.optJSONObject("toHistoryDelay") == null ? null : new CrwsConnections$CrwsDelayHistoryInfo(JsonHelper.getObject("toHistoryDelay", jSONObject));
        // "cat" is preferred. When it is missing, "trCategory" is used, and otherwise 0. For
        // example, {"trCategory": 3} gives category 3.
        this.category = jSONObject.optInt("cat", jSONObject.optInt("trCategory"));
        this.subCategory = jSONObject.optInt("subcat", jSONObject.optInt("trSubCategory"));
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] linkCoorXItems = new Object[4];
        // The coordinate lists are built the same way as the train lists. Non-numeric entries make
        // getDouble throw JSONException.
        JSONArray linkCoorXJson = JsonHelper.getArray("linkCoorX", jSONObject);
        int linkCoorXCount = 0;
        for (int i3 = 0; i3 < linkCoorXJson.length(); i3++) {
            Double value = linkCoorXJson.getDouble(i3);
            int newCount = linkCoorXCount + 1;
            if (linkCoorXItems.length < newCount) {
                linkCoorXItems = Arrays.copyOf(linkCoorXItems, t5.b.c(linkCoorXItems.length, newCount));
            }
            linkCoorXItems[linkCoorXCount] = value;
            linkCoorXCount = newCount;
        }
        this.linkCoorX = ImmutableList.h(linkCoorXCount, linkCoorXItems);
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] linkCoorYItems = new Object[4];
        JSONArray linkCoorYJson = JsonHelper.getArray("linkCoorY", jSONObject);
        int linkCoorYCount = 0;
        for (int i4 = 0; i4 < linkCoorYJson.length(); i4++) {
            Double value = linkCoorYJson.getDouble(i4);
            int newCount = linkCoorYCount + 1;
            if (linkCoorYItems.length < newCount) {
                linkCoorYItems = Arrays.copyOf(linkCoorYItems, t5.b.c(linkCoorYItems.length, newCount));
            }
            linkCoorYItems[linkCoorYCount] = value;
            linkCoorYCount = newCount;
        }
        this.linkCoorY = ImmutableList.h(linkCoorYCount, linkCoorYItems);
        JSONObject optJSONObject = jSONObject.optJSONObject("linkHint");
        CrwsConnections$CrwsRecommendedCoachInfo crwsConnections$CrwsRecommendedCoachInfo = null;
        // The link hint and recommended coaches are optional and stay null when their key is
        // missing or not an object.
        this.linkHint = optJSONObject == null ? null : new CrwsConnections$CrwsLinkHintInfo(JsonHelper.getObject("linkHint", jSONObject));
        this.recommendedCoaches = jSONObject.optJSONObject("recommendedCoaches") != null ? new CrwsConnections$CrwsRecommendedCoachInfo(JsonHelper.getObject("recommendedCoaches", jSONObject)) : crwsConnections$CrwsRecommendedCoachInfo;
    }
}
