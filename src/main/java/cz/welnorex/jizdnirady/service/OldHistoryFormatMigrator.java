/*
 * Re-resolves saved journey-search and departure-search parameters, then watched journeys, by
 * running one asynchronous suggestion lookup per saved item and rebuilding each stored place from
 * the suggestion that comes back. The work is chained in three phases. onHandleIntent queues a
 * task for every journey param. onTaskCompleted counts completions, and once all have reported it
 * writes the rebuilt lists back and calls migrateDepartures. That phase does the same for
 * departure params and then calls migrateWatchedJourneys, which ends with sendMigrationBroadcast.
 * The shared lists and counters are reset at the start of each phase, and a phase with no items
 * moves straight on to the next.
 */
package cz.welnorex.jizdnirady.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsDepartures;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.WatchedJourneysDb;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collect.ImmutableList;

import time.DateTime;

public class OldHistoryFormatMigrator extends IntentService implements TaskCallback {

    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    public static final String SERVICE_NAME = "cz.welnorex.jizdnirady.service.OldHistoryFormatMigrator";

    public CommonApplication app;
    public TaskRunner taskRunner;
    /**
     * Accumulators filled by onTaskCompleted and later written back: regular lists go to history,
     * favorite lists to favorites, and updatedWatchedJourneys to the watched-journeys database.
     */
    public List regularJourneyParams;
    public List regularDepartureParams;
    public List favoriteJourneyParams;
    public List favoriteDepartureParams;
    public List updatedWatchedJourneys;
    /**
     * Total and done counters for each phase; onTaskCompleted moves to the next phase when done
     * reaches total, compared with >=.
     */
    public int fjTotal = 0;
    public int fjDone = 0;
    public int fdTotal = 0;
    public int fdDone = 0;
    public int watchedTotal = 0;
    public int watchedDone = 0;

    public OldHistoryFormatMigrator() {
        super(SERVICE_NAME);
    }

    // Migration runs in sequence: journey params, departure params, watched journeys, then a broadcast.
    @Override
    public void onHandleIntent(Intent intent) {
        app = CommonApplication.getInstance();
        taskRunner = app.getTaskRunner();

        // Recreated on every intent, so a repeated run starts from empty lists and does not append
        // to a previous run's results.
        regularJourneyParams = new ArrayList();
        regularDepartureParams = new ArrayList();
        favoriteJourneyParams = new ArrayList();
        favoriteDepartureParams = new ArrayList();
        updatedWatchedJourneys = new ArrayList();

        ImmutableList fjParamsHist = app.getFjParamsDb().getHistory();
        ImmutableList fjParamsFav = app.getFjParamsDb().getFavorites();
        // One callback is expected per item, for example 3 history plus 2 favorites gives fjTotal
        // 5.
        fjTotal = fjParamsHist.size() + fjParamsFav.size();
        fjDone = 0;
        // With nothing queued no callback would ever arrive to advance the chain, so the next
        // phase is started directly.
        if (fjParamsHist.isEmpty() && fjParamsFav.isEmpty()) {
            migrateDepartures();
            return;
        }
        // History items go with isFav false and favorites with true; the null watched journey
        // makes their completions count toward fjDone.
        for (Iterator iterator = fjParamsHist.itemIterator(); iterator.hasNext();)
            migrateFjParam((FjParamsDb.FjParam) iterator.next(), false, null);
        for (Iterator iterator1 = fjParamsFav.itemIterator(); iterator1.hasNext();)
            migrateFjParam((FjParamsDb.FjParam) iterator1.next(), true, null);
    }

    /**
     * Resolves the from, to and optional via names of a journey param; the bundle carries the
     * original param, the favorite flag and the watched journey back to onTaskCompleted, where a
     * non-null wtJourney routes the completion to the watched-journey counters.
     */
    public void migrateFjParam(FjParamsDb.FjParam param, boolean isFav, WatchedJourneysDb.WatchedJourney wtJourney) {
        String fromId = param.getFrom3().getItem().getName();
        String toId = param.getTo2().getItem().getName();
        // An empty via name stays empty, and the lookup then gets null instead of a via name.
        String viaId = "";
        if (!param.getExtParam().getVia().getItem().getName().isEmpty())
            viaId = param.getExtParam().getVia().getItem().getName();

        // Each stored name is sent with a leading "!" prefix.
        CppAcAlgClasses.CppAcGetSimilarFromToParam ssParam = new CppAcAlgClasses.CppAcGetSimilarFromToParam(
                new CppAcAlgClasses.CppAcAlgId(param.getCombId()),
                "!" + fromId,
                "!" + toId,
                viaId.isEmpty() ? null : "!" + viaId,
                false,
                false,
                1,
                "",
                "",
                0,
                "",
                "",
                0
        );

        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_FJ_PARAM", param);
        bundle.putBoolean("BUNDLE_IS_FAV", isFav);
        bundle.putParcelable("BUNDLE_WATCHED_JOURNEY", wtJourney);

        // History, favorite and watched-journey lookups all share this task id; only the bundle
        // contents tell them apart when the result arrives.
        taskRunner.startTask("TASK_FJ_HISTORY_OFFLINE_MIGRATION", ssParam, bundle, true, this, null);
    }

    /**
     * Second phase. It mirrors the journey phase for departure params and reuses the same shared
     * counters pattern with fdTotal and fdDone.
     */
    public void migrateDepartures() {
        ImmutableList fdParamsHist = app.getFdParamsDb().getHistory();
        ImmutableList fdParamsFav = app.getFdParamsDb().getFavorites();
        fdTotal = fdParamsHist.size() + fdParamsFav.size();
        fdDone = 0;
        // An empty departure store would produce no callbacks, so watched journeys are started
        // directly.
        if (fdParamsHist.isEmpty() && fdParamsFav.isEmpty()) {
            migrateWatchedJourneys();
            return;
        }
        for (Iterator iterator = fdParamsHist.itemIterator(); iterator.hasNext();)
            migrateFdParam((FdParamsDb.FdParam) iterator.next(), false);
        for (Iterator iterator1 = fdParamsFav.itemIterator(); iterator1.hasNext();)
            migrateFdParam((FdParamsDb.FdParam) iterator1.next(), true);
    }

    /**
     * Departure params carry only a from place, so the lookup gets null for to and via.
     */
    public void migrateFdParam(FdParamsDb.FdParam param, boolean isFav) {
        String fromId = param.getFrom2().getItem().getName();

        CppAcAlgClasses.CppAcGetSimilarFromToParam ssParam = new CppAcAlgClasses.CppAcGetSimilarFromToParam(
                new CppAcAlgClasses.CppAcAlgId(param.getCombId()),
                "!" + fromId,
                null,
                null,
                false,
                false,
                2,
                "",
                "",
                0,
                "",
                "",
                0
        );

        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_FD_PARAM", param);
        bundle.putBoolean("BUNDLE_IS_FAV", isFav);

        taskRunner.startTask("TASK_FD_HISTORY_OFFLINE_MIGRATION", ssParam, bundle, true, this, null);
    }

    /**
     * Third phase. Each watched journey's FjParam goes through migrateFjParam with isFav false and
     * the journey itself, so its completion increments watchedDone and its result lands only in
     * updatedWatchedJourneys.
     */
    public final void migrateWatchedJourneys() {
        ImmutableList watchedJourneys = app.getWatchedJourneysDb().getJourneys();
        watchedTotal = watchedJourneys.size();
        watchedDone = 0;
        // With no watched journeys the chain ends here and the completion broadcast is sent
        // immediately.
        if (watchedJourneys.isEmpty()) {
            sendMigrationBroadcast();
            return;
        }
        for (Iterator iterator = watchedJourneys.itemIterator(); iterator.hasNext();) {
            WatchedJourneysDb.WatchedJourney watchedJourney = (WatchedJourneysDb.WatchedJourney) iterator.next();
            migrateFjParam(watchedJourney.getFjParam(), false, watchedJourney);
        }
    }

    /**
     * Dispatches on task id. Journey results rebuild each of from, to and via that has a
     * suggestion and keep the old object where the suggestion is null. Departure results rebuild
     * the from place. Each branch then advances its counter.
     */
    @Override
    public void onTaskCompleted(String taskId, TaskResult result, Bundle bundle) {
        WatchedJourneysDb.WatchedJourney wtJourney;

        if (taskId.equals("TASK_FJ_HISTORY_OFFLINE_MIGRATION")) {
            if (result.isValidResult()) {
                CppAcAlgClasses.CppAcGetSimilarFromToResult fjParamResult = (CppAcAlgClasses.CppAcGetSimilarFromToResult) result;
                CppAcAlgClasses.CppAcGetSimilarFromToParam param = fjParamResult.getParam();
                CppAcAlgClasses.CppAcSuggestion from = fjParamResult.getFromSuggestion();
                CppAcAlgClasses.CppAcSuggestion to = fjParamResult.getToSuggestion();
                CppAcAlgClasses.CppAcSuggestion via = fjParamResult.getViaSuggestion();

                FjParamsDb.FjParam fjParam = (FjParamsDb.FjParam) bundle.getParcelable("BUNDLE_FJ_PARAM");
                boolean isFav = bundle.getBoolean("BUNDLE_IS_FAV");
                wtJourney = (WatchedJourneysDb.WatchedJourney) bundle.getParcelable("BUNDLE_WATCHED_JOURNEY");

                String combId = fjParam.getCombId();
                int ttType = fjParam.getTtType();

                // A missing suggestion keeps the stored place object as it was.
                CrwsPlaces.CrwsTimetableObjectInfo newFrom;
                if (from == null)
                    newFrom = fjParam.getFrom3();
                else {
                    // The list id comes from the suggestion, while the item's second id is carried
                    // over from the old stored place.
                    int crwsCont = from.getListId();
                    int trnstUid = fjParam.getFrom3().getItem().getItem();
                    String cisExtIndspName = from.getName();
                    String cisExtDisName = from.getCountry();
                    // An empty country becomes null, so createCompoundName gets null rather than
                    // an empty part.
                    if (cisExtDisName.isEmpty() == false)
                        cisExtDisName = from.getCountry();
                    else
                        cisExtDisName = null;
                    String cisExtLcPart = null;
                    // The district is used only when the flags mark it as shown and it is
                    // non-empty.
                    if (CppAcAlgClasses.isDistrictShown(from.getFlags())) {
                        if (from.getDistrict().isEmpty() == false)
                            cisExtLcPart = from.getDistrict();
                    }
                    // The compound name is built from name, country, district and the list id
                    // rendered as a string.
                    String compoundName = CrwsPlaces.CrwsObjectName.createCompoundName(cisExtIndspName, cisExtDisName, cisExtLcPart, String.valueOf(from.getListId()));
                    CrwsPlaces.CrwsGlobalListItemInfo graphMeta = new CrwsPlaces.CrwsGlobalListItemInfo(crwsCont, trnstUid, compoundName, Double.NaN, Double.NaN);

                    // Lines and station count are kept from the old object; vehicle type ids are
                    // taken from the suggestion's flags.
                    String connectionLine = fjParam.getFrom3().getLines();
                    ImmutableList vehicleIds = ImmutableList.copyOf(CppAcAlgClasses.getTrTypeIds(from.getTrTypeIdFlags()));
                    int vehiclesCnt = fjParam.getFrom3().getStCount();
                    boolean isClosed = CppAcAlgClasses.isDistrictShown(from.getFlags());
                    // Type description and category text are derived from the suggestion flags
                    // using the application context.
                    String origName = CppAcAlgClasses.getTypeDesc(app.getContext(), from.getFlags(), CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, from.getListId(), null));
                    String origDisName = CppAcAlgClasses.getTrCategory(app.getContext(), from.getFlags());
                    // Coordinates are NaN, the two strings are empty and the last argument is -1
                    // for every rebuilt place.
                    newFrom = new CrwsPlaces.CrwsTimetableObjectInfo(graphMeta, connectionLine, vehicleIds, vehiclesCnt, Double.NaN, Double.NaN, "", "", isClosed, origName, origDisName, -1);
                }

                // Same rebuild as for from, using the to suggestion and getTo2 as the old object.
                CrwsPlaces.CrwsTimetableObjectInfo newTo;
                if (to == null)
                    newTo = fjParam.getTo2();
                else {
                    int crwsCont = to.getListId();
                    int trnstUid = fjParam.getTo2().getItem().getItem();
                    String cisExtIndspName = to.getName();
                    String cisExtDisName;
                    if (to.getCountry().isEmpty() == false)
                        cisExtDisName = to.getCountry();
                    else
                        cisExtDisName = null;
                    String cisExtLcPart = null;
                    if (CppAcAlgClasses.isDistrictShown(to.getFlags())) {
                        if (to.getDistrict().isEmpty() == false)
                            cisExtLcPart = to.getDistrict();
                    }
                    String compoundName = CrwsPlaces.CrwsObjectName.createCompoundName(cisExtIndspName, cisExtDisName, cisExtLcPart, String.valueOf(to.getListId()));
                    CrwsPlaces.CrwsGlobalListItemInfo graphMeta = new CrwsPlaces.CrwsGlobalListItemInfo(crwsCont, trnstUid, compoundName, Double.NaN, Double.NaN);

                    String connectionLine = fjParam.getTo2().getLines();
                    ImmutableList vehicleIds = ImmutableList.copyOf(CppAcAlgClasses.getTrTypeIds(to.getTrTypeIdFlags()));
                    int vehiclesCnt = fjParam.getTo2().getStCount();
                    boolean isClosed = CppAcAlgClasses.isDistrictShown(to.getFlags());
                    String origName = CppAcAlgClasses.getTypeDesc(app.getContext(), to.getFlags(), CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, to.getListId(), null));
                    String origDisName = CppAcAlgClasses.getTrCategory(app.getContext(), to.getFlags());
                    newTo = new CrwsPlaces.CrwsTimetableObjectInfo(graphMeta, connectionLine, vehicleIds, vehiclesCnt, Double.NaN, Double.NaN, "", "", isClosed, origName, origDisName, -1);
                }

                // Without a via suggestion the whole ext param is kept; otherwise only its via
                // place is rebuilt.
                FjParamsDb.FjExtParam newExtParam;
                if (via == null)
                    newExtParam = fjParam.getExtParam();
                else {
                    int crwsCont = via.getListId();
                    int trnstUid = fjParam.getExtParam().getVia().getItem().getItem();
                    String cisExtIndspName = via.getName();
                    String cisExtDisName;
                    if (via.getCountry().isEmpty() == false)
                        cisExtDisName = via.getCountry();
                    else
                        cisExtDisName = null;
                    String cisExtLcPart = null;
                    if (CppAcAlgClasses.isDistrictShown(via.getFlags())) {
                        if (via.getDistrict().isEmpty() == false)
                            cisExtLcPart = via.getDistrict();
                    }
                    String compoundName = CrwsPlaces.CrwsObjectName.createCompoundName(cisExtIndspName, cisExtDisName, cisExtLcPart, String.valueOf(via.getListId()));
                    CrwsPlaces.CrwsGlobalListItemInfo graphMeta = new CrwsPlaces.CrwsGlobalListItemInfo(crwsCont, trnstUid, compoundName, Double.NaN, Double.NaN);

                    String connectionLine = fjParam.getExtParam().getVia().getLines();
                    ImmutableList vehicleIds = ImmutableList.copyOf(CppAcAlgClasses.getTrTypeIds(via.getTrTypeIdFlags()));
                    int vehiclesCnt = fjParam.getExtParam().getVia().getStCount();
                    boolean isClosed = CppAcAlgClasses.isDistrictShown(via.getFlags());
                    String origName = CppAcAlgClasses.getTypeDesc(app.getContext(), via.getFlags(), CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, via.getListId(), null));
                    String origDisName = CppAcAlgClasses.getTrCategory(app.getContext(), via.getFlags());
                    CrwsPlaces.CrwsTimetableObjectInfo newFrom3 = new CrwsPlaces.CrwsTimetableObjectInfo(graphMeta, connectionLine, vehicleIds, vehiclesCnt, Double.NaN, Double.NaN, "", "", isClosed, origName, origDisName, -1);

                    // All other ext settings are copied unchanged into the new FjExtParam.
                    boolean directJourneysOnly = fjParam.getExtParam().isDirectJourneysOnly();
                    int maxChanges = fjParam.getExtParam().getMaxChanges();
                    int flags = fjParam.getExtParam().getFlags();
                    int minInterchangeTime = fjParam.getExtParam().getMinInterchangeTime();
                    ImmutableList vehicles = fjParam.getExtParam().getVehicles();
                    FjParamsDb.Agencies agencies = fjParam.getExtParam().getAgencies();
                    String agenciesString = fjParam.getExtParam().getAgenciesString();
                    boolean walkingBeginningEnd = fjParam.getExtParam().isWalkingBeginningEnd();
                    newExtParam = new FjParamsDb.FjExtParam(newFrom3, directJourneysOnly, maxChanges, flags, minInterchangeTime, vehicles, agencies, agenciesString, walkingBeginningEnd);
                }

                // Search time, direction, cached result, indexes and guid are copied, so the new
                // param differs from the old only in its places.
                DateTime searchTime = fjParam.getSearchTime();
                boolean isArrival = fjParam.isArrival();
                CrwsConnections.CrwsSearchConnectionsResult connsResult = fjParam.getResult();
                int[] departures = fjParam.getIndexes();
                int guid = fjParam.getGuid();

                FjParamsDb.FjParam newFjParam = new FjParamsDb.FjParam(combId, ttType, newFrom, newTo, newExtParam, searchTime, isArrival, connsResult, departures, guid);
                // A null watched journey means a history or favorite item; otherwise the watched
                // journey is cloned with the new param.
                if (wtJourney == null) {
                    if (isFav) {
                        favoriteJourneyParams.add(newFjParam);
                    }
                    else {
                        regularJourneyParams.add(newFjParam);
                    }
                }
                else {
                    updatedWatchedJourneys.add(wtJourney.cloneWtFjParam(newFjParam));
                }
            }
            else
                taskRunner.removeCallback("TASK_FJ_HISTORY_OFFLINE_MIGRATION", this);

            // This branch also runs for failed lookups, which add nothing to the lists, so a
            // failed item is absent when the lists are written back. For example, with fjTotal 5
            // the fifth callback makes fjDone 5, which writes both lists and starts departures.
            if (bundle.getParcelable("BUNDLE_WATCHED_JOURNEY") == null) {
                fjDone++;

                // History and favorites are replaced as whole lists before the next phase begins.
                if (fjDone >= fjTotal) {
                    app.getFjParamsDb().setHistory(regularJourneyParams);
                    app.getFjParamsDb().setFavorites(favoriteJourneyParams);
                    migrateDepartures();
                }
            }
            else {
                watchedDone++;

                // The last watched-journey callback writes the list and sends the broadcast that
                // ends the chain.
                if (watchedDone >= watchedTotal) {
                    app.getWatchedJourneysDb().setJourneys(updatedWatchedJourneys);
                    sendMigrationBroadcast();
                }
            }
        }
        else if (taskId.equals("TASK_FD_HISTORY_OFFLINE_MIGRATION")) {
            if (result.isValidResult()) {
                CppAcAlgClasses.CppAcGetSimilarFromToResult fjParamResult = (CppAcAlgClasses.CppAcGetSimilarFromToResult) result;
                CppAcAlgClasses.CppAcGetSimilarFromToParam param = fjParamResult.getParam();
                CppAcAlgClasses.CppAcSuggestion from = fjParamResult.getFromSuggestion();

                FdParamsDb.FdParam fdParam = (FdParamsDb.FdParam) bundle.getParcelable("BUNDLE_FD_PARAM");
                boolean isFav = bundle.getBoolean("BUNDLE_IS_FAV");

                // Without a suggestion the original departure param is kept whole.
                if (from != null) {
                    String combId = fdParam.getCombId();
                    int ttType = fdParam.getTtType();

                    // from
                    int crwsCont = from.getListId();
                    int trnstUid = fdParam.getFrom2().getItem().getItem();
                    String cisExtIndspName = from.getName();
                    String cisExtDisName;
                    if (from.getCountry().isEmpty() == false)
                        cisExtDisName = from.getCountry();
                    else
                        cisExtDisName = null;
                    String cisExtLcPart;
                    // As in the FjParam path above, the district is used only when the flags say
                    // it is shown and it is non-empty.
                    if (CppAcAlgClasses.isDistrictShown(from.getFlags()) && from.getDistrict().isEmpty() == false)
                        cisExtLcPart = from.getDistrict();
                    else
                        cisExtLcPart = null;
                    String compoundName = CrwsPlaces.CrwsObjectName.createCompoundName(cisExtIndspName, cisExtDisName, cisExtLcPart, String.valueOf(from.getListId()));
                    CrwsPlaces.CrwsGlobalListItemInfo graphMeta = new CrwsPlaces.CrwsGlobalListItemInfo(crwsCont, trnstUid, compoundName, Double.NaN, Double.NaN);

                    String connectionLine = fdParam.getFrom2().getLines();
                    ImmutableList vehicleIds = ImmutableList.copyOf(CppAcAlgClasses.getTrTypeIds(from.getTrTypeIdFlags()));
                    int vehiclesCnt = fdParam.getFrom2().getStCount();
                    boolean isClosed = CppAcAlgClasses.isDistrictShown(from.getFlags());
                    String origName = CppAcAlgClasses.getTypeDesc(app.getContext(), from.getFlags(), CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, from.getListId(), null));
                    String origDisName = CppAcAlgClasses.getTrCategory(app.getContext(), from.getFlags());

                    CrwsPlaces.CrwsTimetableObjectInfo from2 = new CrwsPlaces.CrwsTimetableObjectInfo(graphMeta, connectionLine, vehicleIds, vehiclesCnt, Double.NaN, Double.NaN, "", "", isClosed, origName, origDisName, -1);

                    // All fields except the from place are copied unchanged.
                    long timeStamp = fdParam.getTimeStamp();
                    long stationKey = fdParam.getStationKey();
                    String line = fdParam.getLine();
                    DateTime searchTime = fdParam.getSearchTime();
                    boolean isArrival = fdParam.isArrival();
                    CrwsDepartures.CrwsSearchDepartureTableResult departureResults = fdParam.getDepartureResults();
                    int[] scrollPosition = fdParam.getScrollPosition();
                    int guid = fdParam.getGuid();

                    FdParamsDb.FdParam newFdParam = new FdParamsDb.FdParam(combId, ttType, from2, timeStamp, stationKey, line, searchTime, isArrival, departureResults, scrollPosition, guid);
                    if (isFav) {
                        favoriteDepartureParams.add(newFdParam);
                    }
                    else {
                        regularDepartureParams.add(newFdParam);
                    }
                }
                else {
                    if (isFav) {
                        favoriteDepartureParams.add(fdParam);
                    }
                    else {
                        regularDepartureParams.add(fdParam);
                    }
                }
            }
            else
                taskRunner.removeCallback("TASK_FD_HISTORY_OFFLINE_MIGRATION", this);

            // Failed lookups are counted too, so the phase still completes; with fdTotal 2 the
            // second callback triggers the write.
            fdDone++;

            if (fdDone >= fdTotal) {
                app.getFdParamsDb().setHistory(regularDepartureParams);
                app.getFdParamsDb().setFavorites(favoriteDepartureParams);
                migrateWatchedJourneys();
            }
        }
    }

    /**
     * Signals the end of the migration with an explicit action and default category, limited by
     * setPackage to this app's own receivers.
     */
    public void sendMigrationBroadcast() {
        Intent intent = new Intent();
        intent.setAction("cz.welnorex.jizdnirady.intent.action.MIGRATE_SAVED_PARAMS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
