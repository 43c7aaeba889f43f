/*
 * Stores departure-board searches as two lists, favorites and search history, in the file
 * FdParamsDb.obj, and tells other components when they change. The constructor loads the file
 * through fileFormat and fileHandler, whose read and write handle both lists. saveHistory rewrites
 * the whole file, favorites included, while saveFavorites only sends the broadcast that
 * DataChangeReceiver subclasses turn into onDataChanged. FdParam holds one search: timetable,
 * station, line filter, time, direction, last result and scroll position. It is written to the
 * file in parcel form, read according to the class version reported for older files, and to JSON
 * without result or scroll position.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;
import android.content.Intent;

import apidata.ApiBroadcastReceiver;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import app.util.JsonUtils;
import app.util.ObjectUtils;
import app.util2.TimeFormat;

import collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.crws.CrwsDepartures;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.utils.FileUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.albedor.threeds.sdk.infrastructure.DataHelpers;
import cz.welnorex.jizdnirady.common.AppState;
import time.DateTime;
import util.JourneyComparator;

public class FdParamsDb extends ParamsDbBase<FdParamsDb.FdParam> {

  /**
   * Versioned descriptor of FdParamsDb.obj. The constructor passes it to FileUtils.load, and
   * saveHistory passes it to FileUtils.save.
   */
  public final FileUtils.VersionedFileFormat fileFormat = new FileUtils.VersionedFileFormat(getSelf(), "FdParamsDb.obj", 7, 0, 6) {
    @Override
    public ImmutableMap<String, Integer> createClassVersionsMap(int oldVersion) {
      // For files written at format version 6 or lower, lists the class version each stored class
      // had then. The nested checks let puts for older files override earlier ones, so FdParam
      // drops from 3 to 2 to 1. Example, oldVersion 3: FdParam 2, CrwsTimetableObjectInfo 1, and 1
      // each for CrwsTrainInfo, CrwsDepartureTrain and CrwsSearchDepartureTableParam. Newer files
      // get an empty map. The FdParam parcel constructor reads these versions to choose its
      // layout.
      if (oldVersion <= 6) {
        HashMap<String, Integer> map = new HashMap<>();
        map.put(FdParam.class.getName(), 3);
        map.put(CrwsPlaces.CrwsTimetableObjectInfo.class.getName(), 3);

        if (oldVersion <= 5) {
          map.put(CrwsTrains.CrwsTrainInfo.class.getName(), 1);
          if (oldVersion <= 4) {
            map.put(CrwsDepartures.CrwsDepartureTrain.class.getName(), 1);
            if (oldVersion <= 3) {
              map.put(CrwsDepartures.CrwsSearchDepartureTableParam.class.getName(), 1);
              map.put(CrwsPlaces.CrwsTimetableObjectInfo.class.getName(), 1);
              map.put(FdParam.class.getName(), 2);
              if (oldVersion <= 2) {
                map.put(FdParam.class.getName(), 1);
              }
            }
          }
        }
        return ImmutableMap.copyOf(map);
      } else {
        return ImmutableMap.of();
      }
    }
  };

  /**
   * Connects the file to the inherited favorites and history lists. reset empties both, and read
   * and write handle them in the same order.
   */
  public final FileUtils.FileStateHandler fileHandler = new FileUtils.FileStateHandler() {
    @Override
    public void reset() {
      favorites = ImmutableList.of();
      history = ImmutableList.of();
    }

    @Override
    public void read(ParcelReader reader) {
      // The read order must match write: favorites first, then history.
      favorites = reader.readImmutableList(FdParam.CREATOR);
      history = reader.readImmutableList(FdParam.CREATOR);
    }

    @Override
    public void write(ApiDataWriter writer) {
      // Written in the order read expects; adding or reordering a list must change read as well.
      writer.write(favorites, 0);
      writer.write(history, 0);
    }
  };

  public FdParamsDb(AppComponent appComponent) {
    super(appComponent);
    // Reads the saved file at construction, before any other method can use the lists.
    FileUtils.load(context, fileFormat, fileHandler);
  }

  /**
   * Receives the broadcast sent by broadcastChange; subclasses implement onDataChanged to react.
   */
  public static abstract class DataChangeReceiver extends ApiBroadcastReceiver {
    /**
     * Built from the class name, so sender and receiver share one action string.
     */
    public final static String ACTION = DataChangeReceiver.class.getName() + ".ACTION";

    public DataChangeReceiver() {
      super(ACTION);
    }

    public static void broadcastChange(Context context) {
      ApiBroadcastReceiver.sendBroadcast(context, new Intent(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      onDataChanged();
    }

    /**
     * Registers through the base receiver and returns its result. When registration succeeds and
     * runIfConnected is set, it calls onDataChanged at once, so the caller sees current data
     * without waiting for a broadcast.
     */
    public boolean runIfRegistered(Context context, boolean runIfConnected) {
      boolean ret = super.register(context);
      if (ret && runIfConnected) {
        onDataChanged();
      }
      return ret;
    }

    public boolean register(Context context, boolean runIfConnected) {
      return runIfRegistered(context, runIfConnected);
    }

    public abstract void onDataChanged();
  }

  /**
   * Finds the first favorite that matches oldFdp by combId (ignoring case) and station name, sets
   * its result in place and rewrites the file. If no favorite matches, nothing changes and nothing
   * is written. The favorite object itself is changed, so every holder of that reference sees the
   * new result.
   */
  public synchronized void updateResult(FdParam oldFdp,
                                        CrwsDepartures.CrwsSearchDepartureTableResult result) {
    int i;
    for (i = 0; i < favorites.size(); i++) {
      if (favorites.get(i).matches(oldFdp)) {
        break;
      }
    }
    if (i < favorites.size()) {
      FdParam.setDepartureResults(favorites.get(i), result);
      saveHistory();
    }
  }

  @Override
  public void saveHistory() {
    FileUtils.save(context, fileFormat, fileHandler);
  }

  @Override
  public void saveFavorites() {
    // Only sends the change broadcast. The file is written by saveHistory, which stores favorites
    // too.
    DataChangeReceiver.broadcastChange(context);
  }

  /**
   * Removes the stored result from each favorite in place, then rewrites the file; entries in
   * history keep theirs.
   */
  public synchronized void clearResults() {
    for (int i = 0; i < favorites.size(); i++) {
      FdParam.setDepartureResults(favorites.get(i), null);
    }
    saveHistory();
  }

  /**
   * find and getFavorite both delegate to the inherited findFavorite while holding this instance's
   * lock.
   */
  public synchronized FdParam find(FdParam param) {
    return findFavorite(param);
  }

  public synchronized FdParam getFavorite(FdParam param) {
    return findFavorite(param);
  }

  public boolean isFavorite(FdParam param) {
    return containsFavorite(param);
  }

  public void replace(FdParam orig, FdParam replacement) {
    replaceHistoryItem(orig, replacement);
  }

  /**
   * Empties only history; favorites stay and are written again along with it.
   */
  public synchronized void clearSearchHistory() {
    history = ImmutableList.of();
    saveHistory();
  }

  /**
   * One departure-board search, kept in favorites or history. It is parcelable for the file,
   * convertible to JSON and to prefs search items, and compared by combId and station name when
   * looking for the same entry.
   */
  public static class FdParam extends ApiBase.ApiParcelable implements ParamsDbItem {
    public final String combId;
    public final int ttType;
    public final CrwsPlaces.CrwsTimetableObjectInfo from;
    /**
     * Long.MIN_VALUE when built from a prefs search item, and returned by getFilterKind.
     */
    public final long stationKey;
    public final String line;
    /**
     * Creation time in milliseconds; compareTo sorts on it, newest first.
     */
    public final long timeStamp;
    public final time.DateTime searchTime;
    public final boolean isArrival;
    public final int guid;

    /**
     * Last search result, or null. It is the only non-final field and is changed in place by
     * setDepartureResults.
     */
    public CrwsDepartures.CrwsSearchDepartureTableResult departureResults;
    /**
     * Held by reference, never copied, so the with methods and clones share the same array. It is
     * null after copyWithoutResults or withoutDepartures, and {0, 0} after a JSON load or a
     * class-version-1 file.
     */
    public final int scrollPosition[];

    public FdParam(String combId, int ttType, CrwsPlaces.CrwsTimetableObjectInfo from,
                   long timeStamp, long stationKey, String line, time.DateTime searchTime,
                   boolean isArrival, CrwsDepartures.CrwsSearchDepartureTableResult result,
        int[] scrollPosition, int guid) {
      this.combId = combId;
      this.ttType = ttType;
      this.from = from;
      this.stationKey = stationKey;
      this.line = line;
      // -1 stands for now: passing -1 stamps the current time in milliseconds.
      this.timeStamp = timeStamp == -1 ? System.currentTimeMillis() : timeStamp;
      // Stored to the minute, the same precision createJSON writes.
      this.searchTime = TimeFormat.truncateSeconds(searchTime);
      this.isArrival = isArrival;
      departureResults = result;
      this.scrollPosition = scrollPosition;
      this.guid = guid;
    }

    /**
     * Static setter that changes the given instance. FdParamsDb uses it to update a favorite
     * without replacing it in the list.
     */
    public static void setDepartureResults(FdParam fdParam,
                                            CrwsDepartures.CrwsSearchDepartureTableResult result) {
      fdParam.departureResults = result;
    }

    /**
     * Builds a search from a saved prefs item. ttType comes from the timetable of its combId;
     * there is no station key (Long.MIN_VALUE), no line filter and no result; the scroll position
     * is {0, 0}; and the prefs item's id becomes the guid.
     */
    public static FdParam fromPrefsSearchItem(EswsPrefs.EswsPrefsSearchItemInfo info,
                                              AppComponent appComponent) {
      return new FdParam(info.getCombId(),
              appComponent.getDataManager().getTimetableInfos().getTtInfo(info.getCombId()).getType(),
              CrwsPlaces.CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(
                      info.getArrDep().getUserInput().getFrom()),
              info.getTimestamp().getMillis(), Long.MIN_VALUE, "",
              info.getArrDep().getUserInput().getSearchDate(), info.getArrDep().getUserInput().isArr(),
              null, new int[]{0, 0}, info.getId());
    }

    @Override
    public boolean matches(ParamsDbItem r) {
      return matchesCombIdAndName(r);
    }

    @Override
    public String getCombId() {
        return combId;
    }

    /**
     * Uses the given time and direction, not the stored ones, so a saved search can be run again
     * for another time.
     */
    public CrwsDepartures.CrwsSearchDepartureTableParam toSearchDepartureParam(
        time.DateTime searchTime, boolean isArrival) {
      return new CrwsDepartures.CrwsSearchDepartureTableParam(
          combId,
          new CrwsPlaces.CrwsObjectName(from.getItem().getName(), false),
          stationKey,
          isArrival,
          searchTime,
          line,
          from.getItem().getListId());
    }

    @Override
    public CharSequence getDisplayName(Context context) {
      String fromDisplayName;
      // Names starting with hashLocPrefix stand for the current position and show the localized
      // my-location text.
      if (from.getItem().getName().startsWith(CrwsEnums.hashLocPrefix)) {
        fromDisplayName = context.getResources().getString(R.string.fj_param_my_location);
      } else {
        fromDisplayName = CrwsPlaces.CrwsObjectName.getNameWithoutRegion(from.getItem().getName());
      }
      return fromDisplayName;
    }

    @Override
    public FdParam copyWithoutResults() {
      return new FdParam(combId, ttType, from, timeStamp, stationKey, line, searchTime, isArrival,
              null, null, guid);
    }

    @Override
    public FdParam cloneWtCombId(String combId) {
      return new FdParam(combId, this.ttType, this.from, this.timeStamp, this.stationKey, this.line,
              this.searchTime, this.isArrival, this.departureResults, this.scrollPosition,
              this.guid);
    }

    @Override
    public FdParam withGuid(int guid) {
      return new FdParam(combId, ttType, from, timeStamp, stationKey, line, searchTime, isArrival,
              departureResults, scrollPosition, guid);
    }

    public FdParam withDepartureResults(
        CrwsDepartures.CrwsSearchDepartureTableResult departureResults) {
      return new FdParam(combId, ttType, from, timeStamp, stationKey, line, searchTime, isArrival,
              departureResults, scrollPosition, guid);
    }

    public FdParam cloneWithGuid(int guid) {
      return withGuid(guid);
    }

    public FdParam cloneWithScrollPosition(int[] scrollPosition) {
      return withScrollPosition(scrollPosition);
    }

    public time.DateTime getDateTime() {
      return searchTime;
    }

    public boolean isArr() {
      return isArrival;
    }

    public int getSearchKind() {
      return ttType;
    }

    public long getFilterKind() {
      return stationKey;
    }

    public String getFilterValue() {
      return line;
    }

    public CrwsPlaces.CrwsTimetableObjectInfo getFrom() {
      return from;
    }

    public CrwsDepartures.CrwsSearchDepartureTableResult getResult() {
      return departureResults;
    }

    public FdParam withScrollPosition(int scrollPosition[]) {
      return new FdParam(combId, ttType, from, timeStamp, stationKey, line, searchTime, isArrival,
              departureResults, scrollPosition, guid);
    }

    @Override
    public boolean matchesCombIdAndName(ParamsDbItem p) {
      if (!(p instanceof FdParam)) {
        return false;
      }
      FdParam fdp = (FdParam) p;

      if (!(ObjectUtils.equalsIgnoreCaseNullSafe(combId, fdp.combId)
              && ObjectUtils.equalsNullSafe(from.getItem().getName(), fdp.from.getItem().getName()))) {
        return false;
      }
      return true;
    }

    public CrwsPlaces.CrwsTimetableObjectInfo getFrom2() {
      return from;
    }

    @Override
    public EswsPrefs.EswsPrefsSearchItemInfo toPrefsSearchItem(Context con) {
      EswsPrefs.EswsPrefsObjectItemInfo from = new EswsPrefs.EswsPrefsObjectItemInfo(
              CrwsPlaces.CrwsObjectName.getNameWithoutRegion(getFrom2().getItem().getName()),
              CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(getFrom2().getItem().getName()),
              "",
            getFrom2().getItem().getListId(),
            -1,
            getFrom2().getItem().getName().startsWith(CrwsEnums.hashLocPrefix),
            false);

      EswsPrefs.EswsPrefsItemArrDepInfo arrDep = new EswsPrefs.EswsPrefsItemArrDepInfo(
              new EswsPrefs.EswsPrefsUserInputArrDepInfo(
                      from, getSearchTime(), isArrival(), false, null));

      EswsPrefs.EswsPrefsSearchItemInfo result = new EswsPrefs.EswsPrefsSearchItemInfo(
              -1 , getCombId(), 2, new time.DateTime(getTimeStamp()),
              null, arrDep);
      return result;
    }

    /**
     * Restores the fields createJSON writes, with exceptions: timeStamp becomes the current time
     * rather than the stored one, departureResults is null and scrollPosition is {0, 0}.
     * searchTime is required, since getString throws JSONException when it is missing. It may be
     * date-only, because the parse is lenient. Missing optional keys give 0, false or empty
     * strings.
     */
    public FdParam(JSONObject jo) throws JSONException {
      combId = JsonUtils.optStringOrEmpty(jo, "combId");
      ttType = jo.optInt("ttType");
      from = new CrwsPlaces.CrwsTimetableObjectInfo(JsonUtils.optJsonObject(jo, "from"));
      line = JsonUtils.optStringOrEmpty(jo, "line");
      stationKey = jo.optLong("stationKey");
      timeStamp = System.currentTimeMillis();
      searchTime = CrwsUtils.parseDateTimeLenient(jo.getString("searchTime"));
      isArrival = jo.optBoolean("isArrival");
      departureResults = null;
      scrollPosition = new int[] { 0, 0 };
      guid = jo.optInt("guid");
    }

    public JSONObject createJSON() throws JSONException {
      JSONObject jo = new JSONObject();
      jo.put("combId", combId);
      jo.put("ttType", ttType);
      jo.put("from", from.createJSON());
      jo.put("stationKey", stationKey);
      jo.put("line", line);
      jo.put("timeStamp", timeStamp);
      // Written as dd.MM.yyyy HH:mm, which parseDateTimeLenient in the JSON constructor reads
      // back.
      jo.put("searchTime", CrwsUtils.formatDateTime(searchTime));
      jo.put("isArrival", isArrival);
      // Result and scroll position are not stored; these keys hold empty strings, and the JSON
      // constructor ignores them.
      jo.put("departureResults", "");
      jo.put("scrollPosition", "");
      jo.put("guid", guid);
      return jo;
    }    

    public final static ApiParcelCreator<FdParam> CREATOR = new ApiParcelCreator<FdParam>() {
      @Override
      public FdParam readFrom(ParcelReader data) {
        return new FdParam(data);
      }

      @Override
      public FdParam[] newArray(int size) {
        return new FdParam[size];
      }
    };

    /**
     * Reads fields in the order save writes them, following the FdParam class version reported for
     * older files. Up to version 2 the station was a plain string. Up to version 1 nothing after
     * timeStamp was stored, so defaults fill in. Up to version 3 there is no guid, and -1 is used.
     * Example: a version 2 file reads the station as a string, then time, direction, result and
     * scroll position, and sets guid to -1.
     */
    public FdParam(ParcelReader data) {
      combId = data.readString();
      ttType = data.readInt();
      if (data.getClassVersion(FdParam.class.getName()) <= 2) {
        this.from = new CrwsPlaces.CrwsTimetableObjectInfo(data.readString());
      } else {
        this.from = data.readObject(CrwsPlaces.CrwsTimetableObjectInfo.CREATOR);
      }
      this.stationKey = data.readLong();
      this.line = data.readString();
      this.timeStamp = data.readLong();
      if (data.getClassVersion(FdParam.class.getName()) <= 1) {
        this.searchTime = null;
        this.isArrival = false;
        this.departureResults = null;
        this.scrollPosition = new int[]{0, 0};
      } else {
        this.searchTime = data.readOptDateTime();
        this.isArrival = data.readBoolean();
        this.departureResults = (CrwsDepartures.CrwsSearchDepartureTableResult) data.readOptObject(
                CrwsDepartures.CrwsSearchDepartureTableResult.CREATOR);
        this.scrollPosition = data.readOptIntArray();
      }
      if (data.getClassVersion(FdParam.class.getName()) <= 3) {
        guid = -1;
      } else {
        guid = data.readInt();
      }
    }

    @Override
    public void save(ApiDataWriter data, int flags) {
      data.write(combId);
      data.write(ttType);
      data.write(from, flags);
      data.write(stationKey);
      data.write(line);
      data.write(timeStamp);
      data.writeOpt(searchTime);
      data.write(isArrival);
      data.writeOpt(departureResults, flags);
      data.writeOpt(scrollPosition);
      data.write(guid);
    }

    public String getLine() {
      return line;
    }

    public long getStationKey() {
      return stationKey;
    }

    public int[] getScrollPosition() {
      return scrollPosition;
    }

    @Override
    public time.DateTime getSearchTime() {
      return searchTime;
    }

    @Override
    public boolean isArrival() {
      return isArrival;
    }

    public CrwsDepartures.CrwsSearchDepartureTableResult getDepartureResults() {
      return departureResults;
    }

    @Override
    public int getGuid() {
      return guid;
    }

    @Override
    public int getTtType() {
      return ttType;
    }

    @Override
    public long getTimeStamp() {
      return timeStamp;
    }

    @Override
    public int hashCode() {
      final int prime = 29;
      int result = 17;
      result = prime * result + ObjectUtils.hashCodeNullSafe(combId);
      result = prime * result + ttType;
      result = prime * result + ObjectUtils.hashCodeNullSafe(from);
      result = prime * result + (int) (stationKey ^ (stationKey >>> 32));
      result = prime * result + ObjectUtils.hashCodeNullSafe(line);
      result = prime * result + (int) (timeStamp ^ (timeStamp >>> 32));
      result = prime * result + ObjectUtils.hashCodeNullSafe(searchTime);
      result = prime * result + (isArrival ? 1 : 0);
      result = prime * result + ObjectUtils.hashCodeNullSafe(departureResults);
      result = prime * result + ObjectUtils.hashCodeNullSafe(scrollPosition);
      result = prime * result + guid;
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof FdParam))
        return false;
      FdParam other = (FdParam) obj;

      if (!ObjectUtils.equalsNullSafe(combId, other.combId)) {
        return false;
      }
      if (ttType != other.ttType) {
        return false;
      }
      if (!ObjectUtils.equalsNullSafe(from, other.from)) {
        return false;
      }
      if (stationKey != other.stationKey) {
        return false;
      }
      if (!ObjectUtils.equalsNullSafe(line, other.line)) {
        return false;
      }
      if (timeStamp != other.timeStamp) {
        return false;
      }
      if (!ObjectUtils.equalsNullSafe(searchTime, other.searchTime)) {
        return false;
      }
      if (isArrival != other.isArrival) {
        return false;
      }
      // Result and scroll position are compared by reference, so equal contents held in separate
      // objects make two params unequal.
      if (departureResults != other.departureResults) {
        return false;
      }
      if (scrollPosition != other.scrollPosition) {
        return false;
      }
      if (guid != other.guid) {
        return false;
      }
      return true;
    }

    @Override
    public int compareTo(ParamsDbItem obj) {
      if (timeStamp != obj.getTimeStamp()) {
        if (timeStamp < obj.getTimeStamp()) {
          return 1;
        } else {
          return -1;
        }
      } else {
        return 0;
      }
    }

    /**
     * Same mapping as fromPrefsSearchItem, except that ttType comes from the timetables in
     * appState's common data.
     */
    public static FdParamsDb.FdParam createFromSearchItem(EswsPrefs.EswsPrefsSearchItemInfo item, AppState appState) {
        EswsPrefs.EswsPrefsItemArrDepInfo arrDep = item.getArrDep();
        String id = item.getCombId();
        int ttType2 = appState.getCommonData().getTimetables().getTtInfo(item.getCombId()).getType();
        EswsPrefs.EswsPrefsObjectItemInfo from2 = arrDep.getUserInput().getFrom();
        long timeStamp2 = item.getTimestamp().millis;
        return new FdParamsDb.FdParam(id, ttType2, CrwsPlaces.CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(from2), timeStamp2, Long.MIN_VALUE, "", arrDep.getUserInput().getSearchDate(), arrDep.getUserInput().isArr(), null, new int[]{0, 0}, item.getId());
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public Object copy() {
        return withGuid(-1);
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public ParamsDbItem withoutDepartures() {
        return new FdParamsDb.FdParam(this.combId, this.ttType, this.from, this.timeStamp, this.stationKey, this.line, this.searchTime, this.isArrival, null, null, this.guid);
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public EswsPrefs.EswsPrefsSearchItemInfo toSearchItemInfo(Context ctx) {
        return new EswsPrefs.EswsPrefsSearchItemInfo(-1, this.combId, 2, new DateTime(this.timeStamp), null, new EswsPrefs.EswsPrefsItemArrDepInfo(new EswsPrefs.EswsPrefsUserInputArrDepInfo(new EswsPrefs.EswsPrefsObjectItemInfo(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName()), CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(this.from.getItem().getName()), "", this.from.getItem().getListId(), -1, DataHelpers.nameStartsWith(this.from, "#loc:"), false), this.searchTime, this.isArrival, false, null)));
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public boolean isSameItem(ParamsDbItem item) {
        if (!(item instanceof FdParamsDb.FdParam)) {
            return false;
        }
        FdParamsDb.FdParam o = (FdParamsDb.FdParam) item;
        if (!JourneyComparator.isEqualText(this.combId, o.combId) || !JourneyComparator.isEqualText(this.from.getItem().getName(), o.from.getItem().getName())) {
            return false;
        }
        return true;
    }
  }
}
