/*
 * Holds one watched journey as an immutable value: connection data, the filter parameter with its
 * comb id, alert offsets and notification bookkeeping. Every change goes through a cloneWt method,
 * which passes all fields to the private constructor and replaces only the named ones, so callers
 * must keep the returned copy. The ParcelReader constructor and save() form a versioned round trip
 * whose field order must match exactly. getNextTimeToRefreshNotif derives the next refresh moment
 * from departure, arrival and the last train's delay.
 */
package cz.welnorex.jizdnirady.db;

import c7.ParcelCreatorFactory;

import com.bumptech.glide.d;

import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import t5.EmptyList;
import t5.ImmutableList;

import tb.DateTime;

import u0.JourneyComparator;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

public class WatchedJourneysDb$WatchedJourney extends ApiBase$ApiParcelable implements JourneysDbItem {

    /**
     * Class versions checked by the parcel constructor: data at version 1 or below lacks every
     * field after alertedAlready, and data at version 2 or below lacks showNow.
     */
    public static final int LEGACY_VERSION_1 = 1;
    public static final int LEGACY_VERSION_2 = 2;
    public static final int LEGACY_VERSION_3 = 3;
	/**
	 * Source of the departure, arrival and train list used for scheduling, matching and parceling;
	 * only cloneWtNewData replaces it.
	 */
	private final CrwsConnections$CrwsConnectionInfo info;
	/**
	 * Read with readStrings and written with writeStrings; it is empty for version-1 data and is
	 * replaced only together with lastClink.
	 */
	private final ImmutableList listOfNotifs;
	private final String auxDesc;
	private final FjParamsDb$FjParam fjParam;
	private final boolean isArr;
	private final long timeStamp;
	private final boolean alertedAlready;
	private final DateTime normalIntervalStart;
	/**
	 * firstNotifInMinutes is a whole-minute count set by cloneWtMinutesBeforeDepToAlert, and -1
	 * marks it unset; the receiver skips unset journeys when scheduling refreshes and resets the
	 * value to -1 once notifications are over.
	 */
	private final int minutesBeforeDepToAlert, minutesBeforeArrToAlert, firstNotifInMinutes;
	private final long lastNotifTime, lastClink;
	private final boolean forAllDepartures, isHidden, delayRecent, wasUsed, showNow;
	/**
	 * Reset to 0, with delayRecent set true, when cloneWtNewData stores fresh connection data; the
	 * receiver keeps using delays while this count is below 3.
	 */
	private final int delayRefreshFailedCount;

	/**
	 * Creates a new entry stamped with the current system time and with alertedAlready false; the
	 * copy methods use the private constructor instead, so they keep the original timestamp and
	 * alert flag.
	 */
	public WatchedJourneysDb$WatchedJourney(CrwsConnections$CrwsConnectionInfo info, String auxDesc, FjParamsDb$FjParam fjParam,
                                boolean isArr, DateTime normalIntervalStart, int minutesBeforeDepToAlert,
                                int minutesBeforeArrToAlert, boolean forAllDepartures, boolean isHidden,
                                int firstNotifInMinutes, long lastNotifTime, boolean delayRecent,
                                int delayRefreshFailedCount, long lastClink, boolean wasUsed, ImmutableList listOfNotifs,
                                boolean showNow) {
		this(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, System.currentTimeMillis(),
                false, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime,
                delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
	}

	private WatchedJourneysDb$WatchedJourney(CrwsConnections$CrwsConnectionInfo info, String auxDesc, FjParamsDb$FjParam fjParam,
                                boolean isArr, DateTime normalIntervalStart, int minutesBeforeDepToAlert,
                                long timeStamp, boolean alertedAlready, int minutesBeforeArrToAlert,
                                boolean forAllDepartures, boolean isHidden, int firstNotifInMinutes, long lastNotifTime,
                                boolean delayRecent, int delayRefreshFailedCount, long lastClink, boolean wasUsed,
                                ImmutableList listOfNotifs, boolean showNow) {
		this.info = info;
        this.auxDesc = auxDesc;
        this.fjParam = fjParam;
        this.isArr = isArr;
		this.normalIntervalStart = normalIntervalStart;
        this.minutesBeforeDepToAlert = minutesBeforeDepToAlert;
        this.timeStamp = timeStamp;
        this.alertedAlready = alertedAlready;
		this.minutesBeforeArrToAlert = minutesBeforeArrToAlert;
		this.forAllDepartures = forAllDepartures;
        this.isHidden = isHidden;
        this.firstNotifInMinutes = firstNotifInMinutes;
        this.lastNotifTime = lastNotifTime;
        this.delayRecent = delayRecent;
		this.delayRefreshFailedCount = delayRefreshFailedCount;
        this.lastClink = lastClink;
        this.wasUsed = wasUsed;
        this.listOfNotifs = listOfNotifs;
        this.showNow = showNow;
	}

	/**
	 * Only fjParam changes, through its own cloneWtCombId, so getCombId on the copy returns the
	 * new id while every other field, including timeStamp, is carried over.
	 */
	@Override
	public WatchedJourneysDb$WatchedJourney cloneWtCombId(String newCombId) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam.cloneWtCombId(newCombId), isArr,
                normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert,
                forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount,
                lastClink, wasUsed, listOfNotifs, showNow);
	}

	public WatchedJourneysDb$WatchedJourney cloneWtwasUsed(boolean wasUsed) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
				minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
				firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed,
				listOfNotifs, showNow);
	}

	public WatchedJourneysDb$WatchedJourney cloneWtdelayRecent(boolean delayRecent,
                                                               int delayRefreshFailedCount) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
                minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
                firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs,
                showNow);
	}

    public WatchedJourneysDb$WatchedJourney cloneWtShowNow(boolean showNow) {
        return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
                minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
                firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs,
                showNow);
    }

    /**
     * Swaps in new connection data, marks the delay as recent and sets the failure count to zero;
     * all other state is kept.
     */
    public WatchedJourneysDb$WatchedJourney cloneWtNewData(CrwsConnections$CrwsConnectionInfo info) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
				minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
				firstNotifInMinutes, lastNotifTime, true, 0, lastClink, wasUsed, listOfNotifs, showNow);
	}

	/**
	 * lastClink and listOfNotifs are always replaced together in one copy.
	 */
	public WatchedJourneysDb$WatchedJourney cloneWtLastClink(long lastClink, ImmutableList listOfNotifs) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
				minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
				firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed,
				listOfNotifs, showNow);
	}

	public WatchedJourneysDb$WatchedJourney cloneWtAlertedAlready(boolean alertedAlready) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
                minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
                firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs,
                showNow);
	}

	public WatchedJourneysDb$WatchedJourney cloneWtFirstNotifInMinutes(int firstNotifInMinutes) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
                minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
                firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs,
                showNow);
	}

	public WatchedJourneysDb$WatchedJourney cloneWtLastNotifTime(long lastNotifTime) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
                minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
                firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs,
                showNow);
	}

	public WatchedJourneysDb$WatchedJourney cloneWtFjParam(FjParamsDb$FjParam fjParam) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
                minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
                firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs,
                showNow);
	}

	public WatchedJourneysDb$WatchedJourney cloneWtIsHidden(boolean isHidden) {
		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
                minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
                firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs,
                showNow);
	}

	/**
	 * Recomputes firstNotifInMinutes from the first train's getDateTime1() and the new departure
	 * offset, then copies every other field unchanged, including isHidden and both timestamps.
	 */
	public WatchedJourneysDb$WatchedJourney cloneWtMinutesBeforeDepToAlert(int minutesBeforeDepToAlert,
                                                                           int minutesBeforeArrToAlert, boolean forAllDepartures, boolean showNow) {
		// Reads train 0 directly, so the connection must have at least one train here, unlike
		// getFirstTrainDeparture, which falls back when the list is empty.
		DateTime firstNotifTime = this.info.getTrains().get(0).getDateTime1().G(minutesBeforeDepToAlert);
		// Subtracts 1000 before dividing down to whole minutes, the same formula the receiver
		// applies to the current time, so the two counts line up; for example 120000 gives 119000
		// / 1000 / 60 = 1, and 180000 gives 2.
		int firstNotifInMinutes = (int) ((firstNotifTime.a - 1000) / 1000 / 60);

		return new WatchedJourneysDb$WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart,
                minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden,
                firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed,
                listOfNotifs, showNow);
	}

	public boolean isShowNow() {
        return showNow;
    }

	public ImmutableList getListOfNotifs() {
		return listOfNotifs;
	}

	public CrwsConnections$CrwsConnectionInfo getInfo() {
		return info;
	}

	@Override
	public DateTime getFirstTrainDeparture() {
		// An empty train list yields new DateTime() instead of failing, and compareTo orders items
		// by this value.
		return info.getTrains().isEmpty() ? new DateTime() : info.getTrains().get(0).getDateTime1();
	}

	public FjParamsDb$FjParam getFjParam() {
		return fjParam;
	}

	@Override
	public String getCombId() {
		// The comb id lives in fjParam, so it changes only through cloneWtCombId or
		// cloneWtFjParam.
		return fjParam.combId;
	}

	public boolean getIsArr() {
		return isArr;
	}

	@Override
	public String getAuxDesc() {
		return auxDesc;
	}

	public DateTime getNormalIntervalStart() {
		return normalIntervalStart;
	}

	public boolean getAlertedAlready() {
		return alertedAlready;
	}

	public int getMinutesBeforeDepToAlert() {
		return minutesBeforeDepToAlert;
	}

	public int getMinutesBeforeArrToAlert() {
		return minutesBeforeArrToAlert;
	}

	public boolean isForAllDepartures() {
		return forAllDepartures;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public int getFirstNotifInMinutes() {
		return firstNotifInMinutes;
	}

	public long getLastNotifTime() {
		return lastNotifTime;
	}

	public boolean isDelayRecent() {
		return delayRecent;
	}

	public int getDelayRefreshFailedCount() {
		return delayRefreshFailedCount;
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	public long getLastClink() {
		return lastClink;
	}

	public boolean isWasUsed() {
		return wasUsed;
	}

	/**
	 * Tries candidates in a fixed order and returns the field a of the first one that passes its
	 * check: the departure offset first, then a point derived from arrival, then departure or
	 * arrival with 180, and finally a value built from the current clock.
	 */
	public long getNextTimeToRefreshNotif(Long clinkTime, boolean forceSearchArrDep) {

		DateTime firstNotifTime;
		// A negative minutesBeforeDepToAlert or a true forceSearchArrDep skips the
		// departure-offset candidate entirely.
		if (minutesBeforeDepToAlert >= 0 && !forceSearchArrDep) {
			firstNotifTime = info.getDepDateTime().G(minutesBeforeDepToAlert);
			if (firstNotifTime.h()) {
				return firstNotifTime.a;
			}
		}

		// Shifts arrival by the last train's delay only when that delay is positive and
		// delayRecent holds, and otherwise by 0; a delay of 4 with delayRecent true passes 4 to L,
		// and with delayRecent false it passes 0.
		DateTime serverNow = info.getArrDateTime().L(info.getTrains().get(info.getTrains().size() - 1).getDelay() > 0
                && delayRecent ? info.getTrains().get(info.getTrains().size() - 1).getDelay() : 0);
		// When this check passes on the shifted arrival, the result depends only on arrival with
		// 120: Long.MAX_VALUE when that value also passes l(), otherwise its field a.
		if (serverNow.L(1).l()) {
			firstNotifTime = info.getArrDateTime().L(120);
			if (firstNotifTime.l())
				return Long.MAX_VALUE;
			else
				return firstNotifTime.a;
		}

		// Uses departure as the base for the 180 offset when departure passes h(), otherwise
		// arrival.
		DateTime arrDep = info.getDepDateTime().h() ? info.getDepDateTime() : info.getArrDateTime();
		firstNotifTime = arrDep.G(180);
		if (firstNotifTime.h()) {
			return firstNotifTime.a;
		} else {
			// start of the next whole minute
			DateTime now = new DateTime();
			int hour = now.t();
			int minute = now.y();
			d chronology = now.b;
			// Builds a local value from the current date parts, hour and minute, with the two
			// trailing arguments set to 0, and resolves it against the current instant before the
			// L(1) step.
			long localMillis = chronology.k0().x(now.A(), now.z(), now.s(), hour, minute, 0, 0);
			return now.P(chronology.G().b(localMillis, now.a)).L(1).a;
		}
	}

	@Override
	public boolean auxDescEquals(String auxDesc) {
		// Both overloads delegate to JourneyComparator.equal, so items compare here by auxDesc
		// alone.
		return JourneyComparator.equal(this.auxDesc, auxDesc);
	}

	@Override
	public boolean auxDescEquals(JourneysDbItem other) {
		return auxDescEquals(other.getAuxDesc());
	}

	/**
	 * Static forms of the getters; the receiver calls them through the class.
	 */
	public static CrwsConnections$CrwsConnectionInfo getInfoOf(WatchedJourneysDb$WatchedJourney other) {
		return other.getInfo();
	}

	public static boolean getDelayRecentOf(WatchedJourneysDb$WatchedJourney other) {
		return other.isDelayRecent();
	}

    public static boolean isHiddenOf(WatchedJourneysDb$WatchedJourney other) {
        return other.isHidden();
    }
	
	@Override
	public boolean journeyIdEquals(CrwsConnections$CrwsConnectionInfo other) {
		// Matches on train count, on departure and arrival through m(), and on num1 and num2 of
		// the first train only, so later trains are not compared; both connections need at least
		// one train, since index 0 is read.
		return info.getTrains().size() == other.getTrains().size()
		 && info.getDepDateTime().m(other.getDepDateTime())
		 && info.getArrDateTime().m(other.getArrDateTime())
		 && JourneyComparator.equal(info.getTrains().get(0).getTrainData().getInfo().getNum1(),
		 		other.getTrains().get(0).getTrainData().getInfo().getNum1())
		 && JourneyComparator.equal(info.getTrains().get(0).getTrainData().getInfo().getNum2(),
		 		other.getTrains().get(0).getTrainData().getInfo().getNum2());
	}

	/**
	 * Fields must be read in exactly the order save() writes them; the shared prefix up to
	 * alertedAlready is present in every version.
	 */
	public WatchedJourneysDb$WatchedJourney(ParcelReader in) {
		try {
			// info travels as a JSON string, and a parse failure becomes a RuntimeException, which
			// aborts the whole read.
			info = new CrwsConnections$CrwsConnectionInfo(new JSONObject(in.readString()), true);
        } catch (JSONException ex) {
            throw new RuntimeException("Exception while deserializing WatchedJourney.info!", ex);
        }

		auxDesc = in.readString();
        fjParam = in.readObject(FjParamsDb$FjParam.CREATOR);
		isArr = in.readBoolean();
		normalIntervalStart = in.readDateTime();
        minutesBeforeDepToAlert = in.readInt();
		timeStamp = in.readLong();
        alertedAlready = in.readBoolean();

        // Looks up the version stored for this class's name on the reader and compares it with the
        // LEGACY constants.
        int classVersion = in.getClassVersion(WatchedJourneysDb$WatchedJourney.class.getName());
		// At version 1 or below none of these fields were written, so defaults apply: -1 for
		// minutesBeforeArrToAlert and firstNotifInMinutes, delayRecent true, and an empty
		// notification list.
		if (classVersion <= LEGACY_VERSION_1) {
			minutesBeforeArrToAlert = -1;
			forAllDepartures = false;
			isHidden = false;
			firstNotifInMinutes = -1;
			lastNotifTime = 0;
			delayRecent = true;
			delayRefreshFailedCount = 0;
			lastClink = 0;
			wasUsed = false;
			listOfNotifs = EmptyList.EMPTY;
		} else {
			minutesBeforeArrToAlert = in.readInt();
            forAllDepartures = in.readBoolean();
            isHidden = in.readBoolean();
            firstNotifInMinutes = in.readInt();
            lastNotifTime = in.readLong();
            delayRecent = in.readBoolean();
			delayRefreshFailedCount = in.readInt();
            lastClink = in.readLong();
            wasUsed = in.readBoolean();
            listOfNotifs = in.readStrings();
		}

        // showNow exists only from version 3 on, and older data defaults it to false; a version-1
        // parcel takes both default branches.
        if (classVersion <= LEGACY_VERSION_2) {
            showNow = false;
        } else {
            showNow = in.readBoolean();
        }
	}

	@Override
	public void save(ParcelWriter out, int flags) {
        try {
            // info is stored as the text of its createJSON() result and read back through the
            // JSONObject constructor with true.
            out.write(info.createJSON().toString());
        } catch (JSONException ex) {
            throw new RuntimeException("Exception while serializing WatchedJourney.info!", ex);
        }

        out.write(auxDesc);
        out.write(fjParam, flags);
		out.write(isArr);
		out.write(normalIntervalStart);
        out.write(minutesBeforeDepToAlert);
		out.write(timeStamp);
        out.write(alertedAlready);
		out.write(minutesBeforeArrToAlert);
        out.write(forAllDepartures);
        out.write(isHidden);
		out.write(firstNotifInMinutes);
		out.write(lastNotifTime);
		out.write(delayRecent);
        out.write(delayRefreshFailedCount);
		out.write(lastClink);
		out.write(wasUsed);
        out.writeStrings(listOfNotifs);
        out.write(showNow);
	}

	public static final ParcelCreator CREATOR = new ParcelCreatorFactory(19);

	@Override
	public int compareTo(JourneysDbItem other) {
		// Yields 1, -1 or 0 from two comparisons of the first-train departure field a, without
		// subtracting longs, so items sort ascending by that value and equal values compare as 0.
		int id1 = this.getFirstTrainDeparture().a > other.getFirstTrainDeparture().a ? 1 : 0;
		int id2 = this.getFirstTrainDeparture().a < other.getFirstTrainDeparture().a ? 1 : 0;
		return id1 - id2;
	}

}
