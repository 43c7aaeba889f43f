/*
 * Uploads saved search history, favorites and passengers to the account through EswsPrefs tasks on
 * the shared TaskRunner, but only while a user is logged in. onHandleIntent reads three parcelable
 * lists from the intent and starts with the first non-empty one. Each search-item or favorite
 * callback handles the head of its list, removes it, and starts the next item. Once history is
 * empty it moves on to favorites. Passengers go out in one task that has no follow-up.
 * startServiceSafely starts the service only while AppLifecycleObserver reports the app as
 * started.
 */
package cz.welnorex.jizdnirady.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.welnorex.jizdnirady.common.AppLifecycleObserver;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.Logger;

public class PrefsManagerService extends IntentService implements TaskCallback {

    public static final String LOG_TAG = PrefsManagerService.class.getSimpleName();
    public static final String SERVICE_NAME = "cz.welnorex.jizdnirady.service.PrefsManagerService";

    public CommonApplication app;
    public TaskRunner taskRunner;

    /**
     * Used as queues: index 0 is the item in flight, and the callback removes it before starting
     * the next one.
     */
    public List historyItems;
    public List favoriteItems;
    public List passengers;

    public PrefsManagerService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        app = CommonApplication.getInstance();
        taskRunner = app.getTaskRunner();

        // A missing extra yields null, which the checks below and in onTaskCompleted guard
        // against.
        historyItems = intent.getParcelableArrayListExtra("paramsDbHistItems");
        favoriteItems = intent.getParcelableArrayListExtra("paramsDbFavItems");
        passengers = intent.getParcelableArrayListExtra("prefsPassengers");

        // History takes precedence over favorites, which are reached later through the callback
        // chain; passengers are sent only when neither list has items.
        if (historyItems != null && !historyItems.isEmpty())
            putSearchItem();
        else if (favoriteItems != null && !favoriteItems.isEmpty())
            putFavoriteItem();
        else if (passengers != null)
            putPassengers();
    }

    /**
     * When logged out no task starts, so no callback follows and the remaining items are not sent.
     */
    public void putSearchItem() {
        if (app.getCommonDb().isLoggedIn()) {
            EswsPrefs.EswsPutPrefsSearchItemParam param = new EswsPrefs.EswsPutPrefsSearchItemParam(
                    app.getCommonDb().getProfile().getId(),
                    ((ParamsDbItem) historyItems.get(0)).toPrefsSearchItem(app.getContext()));
            taskRunner.startTask("TASK_PUT_PREFS_SEARCH_ITEM", param, null, true, this, null);
        }
    }

    public void putFavoriteItem() {
        if (app.getCommonDb().isLoggedIn()) {
            // A guid of -1 sends the full search item with the add; otherwise only the existing
            // guid is sent.
            if (((ParamsDbItem) favoriteItems.get(0)).getGuid() == -1) {
                EswsPrefs.EswsAddPrefsFavoriteWithPutParam param = new EswsPrefs.EswsAddPrefsFavoriteWithPutParam(
                        app.getCommonDb().getProfile().getId(),
                        ((ParamsDbItem) favoriteItems.get(0)).toPrefsSearchItem(app.getContext()));
                taskRunner.startTask("TASK_ADD_PREFS_FAVORITE_WITH_PUT", param, null, true, this, null);
            }
            else {
                EswsPrefs.EswsAddPrefsFavoriteParam param = new EswsPrefs.EswsAddPrefsFavoriteParam(
                        app.getCommonDb().getProfile().getId(),
                        ((ParamsDbItem) favoriteItems.get(0)).getGuid());
                taskRunner.startTask("TASK_ADD_PREFS_FAVORITE", param, null, true, this, null);
            }
        }
    }

    public void putPassengers() {
        if (app.getCommonDb().isLoggedIn()) {
            // Each passenger is converted with toInfo before being sent as one list.
            List passengersList = new ArrayList();

            for (Iterator iterator = passengers.iterator(); iterator.hasNext();) {
                CommonDb.Passenger passenger = (CommonDb.Passenger) iterator.next();
                passengersList.add(passenger.toInfo());
            }

            EswsPrefs.EswsPutPrefsPassengersParam param = new EswsPrefs.EswsPutPrefsPassengersParam(
                    app.getCommonDb().getProfile().getId(),
                    passengersList);
            taskRunner.startTask("TASK_PUT_PREFS_PASSENGERS", param, null, true, this, null);
        }
    }

    @Override
    public void onTaskCompleted(String taskId, TaskResult result, Bundle bundle) {
        if (taskId.equals("TASK_PUT_PREFS_SEARCH_ITEM")) {
            // Guards against a callback arriving when no history item remains.
            if (historyItems == null || historyItems.isEmpty())
                return;
            if (result.isValidResult()) {
                EswsPrefs.EswsPutPrefsSearchItemResult prefsSearchItemResult = (EswsPrefs.EswsPutPrefsSearchItemResult) result;

                // The guid returned by the service replaces the stored history item, and the
                // item's runtime class decides between the journey and departure databases.
                if (historyItems.get(0) instanceof FjParamsDb.FjParam) {
                    FjParamsDb.FjParam newParam = ((FjParamsDb.FjParam) historyItems.get(0)).withGuid(prefsSearchItemResult.getGuid());
                    app.getFjParamsDb().replaceHistoryItem((FjParamsDb.FjParam) historyItems.get(0), newParam);
                }
                else {
                    FdParamsDb.FdParam newParam = ((FdParamsDb.FdParam) historyItems.get(0)).withGuid(prefsSearchItemResult.getGuid());
                    app.getFdParamsDb().replaceHistoryItem((FdParamsDb.FdParam) historyItems.get(0), newParam);
                }
            }

            // The head is removed whether or not the call succeeded, so a failed item is not
            // retried; once history is empty, favorites follow.
            historyItems.remove(0);
            if (historyItems.isEmpty() == false)
                putSearchItem();
            else if (favoriteItems != null && favoriteItems.isEmpty() == false)
                putFavoriteItem();
        }
        else if (taskId.equals("TASK_ADD_PREFS_FAVORITE_WITH_PUT") || taskId.equals("TASK_ADD_PREFS_FAVORITE")) {
            if (favoriteItems == null || favoriteItems.isEmpty())
                return;
            // Only the add-with-put result carries a guid, which is stored by adding the favorite
            // with it; the plain add just advances the queue.
            if (taskId.equals("TASK_ADD_PREFS_FAVORITE_WITH_PUT") && result.isValidResult()) {
                EswsPrefs.EswsAddPrefsFavoriteWithPutResult prefsFavoriteWithPutResult = (EswsPrefs.EswsAddPrefsFavoriteWithPutResult) result;
                if (favoriteItems.isEmpty() == false) {
                    if (favoriteItems.get(0) instanceof FjParamsDb.FjParam) {
                        FjParamsDb.FjParam newParam = ((FjParamsDb.FjParam) favoriteItems.get(0)).withGuid(prefsFavoriteWithPutResult.getGuid());
                        app.getFjParamsDb().addFavorite(newParam);
                    }
                    else {
                        FdParamsDb.FdParam newParam = ((FdParamsDb.FdParam) favoriteItems.get(0)).withGuid(prefsFavoriteWithPutResult.getGuid());
                        app.getFdParamsDb().addFavorite(newParam);
                    }
                }
            }

            favoriteItems.remove(0);
            if (favoriteItems.isEmpty() == false)
                putFavoriteItem();
        }
    }

    /**
     * Returns false without starting while the app is not in the started state, and also when
     * startService throws IllegalStateException, which is logged with contextMessage; returns true
     * once the start request is made.
     */
    public static boolean startServiceSafely(Context context, Intent intent, String tag, String contextMessage) {
        if (!AppLifecycleObserver.Companion.isStarted()) {
            Logger.logWarning(tag, LOG_TAG + " could not be started - app is in background.");
            return false;
        }
        try {
            context.startService(intent);
            Logger.logVerbose(tag, LOG_TAG + " is starting...");
            return true;
        }
        catch (IllegalStateException ex) {
            Logger.logErrorWithThrowable(tag, contextMessage + ": service start rejected by Android background limits", ex);
            return false;
        }
    }
}
