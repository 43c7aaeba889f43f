/*
 * Handles broadcasts for watched journeys in two modes, chosen by whether the intent's data
 * carries a "desc" query parameter. With one, the stored journey for that comb id is replaced by a
 * hidden copy, and its firstNotifInMinutes is cleared once the current time is past the
 * notification-time entry taken by getFromEnd. Without one, it walks every stored journey while
 * holding the store's lock and starts a delay-refresh task for each journey that falls on a
 * five-minute step from its first notification. When no task was started, it calls finishRefresh
 * itself.
 */
package cz.welnorex.jizdnirady.db;

import a9.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import c7.WatchedJourneysStore;

import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses$CppDataFile;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses$CppTtInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsMapConnectionAuxDescParam;
import cz.welnorex.jizdnirady.crws.NotifTime;

import e8.Logger;

import java.util.List;

import ra.TextFormatter;

import z7.AppHolder;

public class WatchedJourneysDb$WatchedJourneysReceiver extends BroadcastReceiver {

    /**
     * An empty or null combId leaves the intent without data, which onReceive treats as the
     * refresh-all path.
     */
    public static Intent createIntent(Context context, String combId) {
        Intent intent = new Intent(context, WatchedJourneysDb$WatchedJourneysReceiver.class);
        if (!TextUtils.isEmpty(combId)) {
            intent.setData(TextFormatter.createUri(combId));
        }
        return intent;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        Logger.log("s", "WatchedJourneysReceiver: onReceiver");
        AppState appState = AppHolder.instance;
		Uri combIdUri = intent.getData();

		String combId = null;
		if (combIdUri != null) {
			combId = combIdUri.getQueryParameter("desc");
		}

		if (!TextUtils.isEmpty(combId)) {

            WatchedJourneysDb$WatchedJourney watchedJourney = (WatchedJourneysDb$WatchedJourney) appState
                    .getWatchedJourneysStore().get(combId);

			if (watchedJourney != null) {
                watchedJourney = watchedJourney.cloneWtIsHidden(true);
                // The last argument keeps delay data in use while delayRecent holds or fewer than
                // 3 refreshes have failed.
                List<NotifTime> listOfNotifTimes = WatchedJourneysDb$WatchedJourney.getInfoOf(watchedJourney)
						.getListOfNotifTimes(
                                watchedJourney.getMinutesBeforeDepToAlert(),
                                watchedJourney.getMinutesBeforeArrToAlert(),
                                watchedJourney.isForAllDepartures(),
                                WatchedJourneysDb$WatchedJourney.getDelayRecentOf(watchedJourney)
                                        || watchedJourney.getDelayRefreshFailedCount() < 3);
                // -1 means no notification is scheduled, so the expiry check is skipped.
                if (watchedJourney.getFirstNotifInMinutes() != -1) {
					long now = System.currentTimeMillis();
					if (now > ((NotifTime) StringUtils.getFromEnd(1, listOfNotifTimes)).time) {
                        watchedJourney = watchedJourney.cloneWtFirstNotifInMinutes(-1);
                    }
				}

				// Removing before adding keeps a single entry per comb id, and the stored copy
				// carries isHidden true.
				appState.getWatchedJourneysStore().remove(combId, true);
                appState.getWatchedJourneysStore().add(watchedJourney, true);
			}
		} else {
			WatchedJourneysStore store = appState.getWatchedJourneysStore();

			synchronized (store) {
				// refreshCount counts the tasks started in this pass; resetting it means the zero
				// check below sees only this pass.
				store.refreshCount = 0;

				for (int i = 0; i < store.journeys.size(); i++) {
                    WatchedJourneysDb$WatchedJourney watchedJourney = (WatchedJourneysDb$WatchedJourney) store.journeys.get(i);
					if (watchedJourney.getFirstNotifInMinutes() != -1) {
						long now = System.currentTimeMillis();
						// Uses the same minus-1000 whole-minute formula as
						// cloneWtMinutesBeforeDepToAlert; with the first notification at minute
						// 1000 and now at minute 1010, diff is 10 and a refresh starts. In Java a
						// negative diff such as -5 also leaves remainder 0.
						long diff = ((now - 1000) / 1000 / 60) - watchedJourney.getFirstNotifInMinutes();
						// refresh every fifth minute counted from the first notification
						if (diff % 5 == 0) {
							store.refreshCount++;
							CppDataFileClasses$CppDataFile cppFile = store.dataHolder.getCppData().getDataFile();
							CppDataFileClasses$CppTtInfo ttInfo = null;

							if (cppFile != null && watchedJourney.getFjParam().combId != null) {
								ttInfo = cppFile.getTtInfo(watchedJourney.getFjParam().combId);
							}

							// Falls back to the comb id from settings when fjParam has none; the
							// fourth argument is true only when ttInfo exists and has the 0x100
							// flag bit set.
							final CrwsConnections$CrwsMapConnectionAuxDescParam connMapParams =
									new CrwsConnections$CrwsMapConnectionAuxDescParam(
											watchedJourney.getFjParam().combId != null ? watchedJourney.getFjParam().combId : store.dataHolder.getSettings().getCombId(),
											watchedJourney.getAuxDesc(), true,
											ttInfo != null && (ttInfo.getFlags() & 0x100) != 0,
											-1);


							Bundle taskParam = new Bundle();
							taskParam.putString("auxDesc", watchedJourney.getAuxDesc());
							store.taskRunner.executeTask("TASK_REFRESH_DELAY", connMapParams,
									taskParam, true, store, null);
						}
					}
				}

				// When no task was started, the refresh is finished here directly.
				if (store.refreshCount == 0) {
					store.finishRefresh();
				}
			}
		}
	}
}
