/*
 * Keeps a stored list of watched journeys and turns it into system notifications and exact alarms.
 * The constructor loads the versioned data file through fileHandler, and notifyChanged writes it
 * back. WatchedJourney items are immutable, so every change builds a new item with a cloneWt… copy
 * and puts it in a rebuilt list. showNotifications walks the list, posts or cancels notifications
 * under ids from 2000 up, and arms one alarm for WatchedJourneysReceiver. That receiver either
 * hides a dismissed journey or calls refreshDelays, whose finished tasks come back through
 * onTaskCompleted and end in save3.
 */
package cz.welnorex.jizdnirady.db;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import apidata.ApiBroadcastReceiver;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import app.util.DeviceInfo;
import app.util.Logger;
import app.util.ObjectUtils;
import app.util2.CalendarIntentFactory;
import app.util2.TextHelper;
import app.util2.TimeFormat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.SplashActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppDataFile;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses.CppTtInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.crws.CrwsRestrictions;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.crws.CrwsConnections.NotifTime;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;
import cz.welnorex.jizdnirady.lib.utils.FileUtils;
import cz.welnorex.jizdnirady.style.CustomHtml;

import versions.ClassVersionsMap;
import collect.ImmutableList;

import time.DateTime;

import fixedcode.FixedCodeMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Journey list with notification and alarm handling on top of AbstractJourneysDb. It also listens
 * for the completion of the delay-refresh tasks it starts itself.
 */
public class WatchedJourneysDb extends AbstractJourneysDb<WatchedJourneysDb.WatchedJourney> implements TaskCompletionListener {

    public static final String logTag = "WatchedJourneysDb";

    /**
     * Describes the stored file: its name, current format version 19 and the other bounds handed
     * to FileUtils. createClassVersionsMap tells the reader which class versions an older file was
     * written with.
     */
    public final FileUtils.VersionedFileFormat dataFile = new FileUtils.VersionedFileFormat(getSelf(), "WatchedJourneysDb.obj",  19, Integer.MIN_VALUE, 18){
        @Override
        public ClassVersionsMap createClassVersionsMap(int oldFileVersion) {
            // Files of format 18 or older get explicit class versions. The nested tests mean an
            // older file passes through every deeper block, so later puts overwrite earlier ones
            // with lower numbers. For example, a version 5 file sets WatchedJourney to 2, so the
            // item reader takes the second field block but not showNow. A version 12 file ends
            // with CrwsConnectionTrainInfo at 4, because the value 5 set under the 13 test is
            // replaced.
            if (oldFileVersion <= 18) {
                Map<String, Integer> cvs = new HashMap<>();
                cvs.put(CrwsConnections.CrwsConnectionInfo.class.getName(), 3);

                if (oldFileVersion <= 17) {
                    cvs.put(CrwsConnections.CrwsConnectionInfo.class.getName(), 2);
                    cvs.put(FjParamsDb.FjExtParam.class.getName(), 2);
                    cvs.put(CrwsConnections.ConnectionParmsInfo.class.getName(), 1);
                    cvs.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 6);
                    cvs.put(CrwsConnections.CrwsDelayHistoryInfo.class.getName(), 1);
                    cvs.put(CrwsRestrictions.CrwsRestriction.class.getName(), 3);

                    if (oldFileVersion <= 16) {
                        cvs.put(FjParamsDb.FjParam.class.getName(), 5);
                        cvs.put(CrwsPlaces.CrwsTimetableObjectInfo.class.getName(), 3);

                        if (oldFileVersion <= 15) {
                            cvs.put(EswsBasket.EswsBasketOffersInfo.class.getName(), 2);

                            if (oldFileVersion <= 14) {
                                cvs.put(EswsBasket.EswsBasketOffersInfo.class.getName(), 1);

                                if (oldFileVersion <= 13) {
                                    cvs.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 5);

                                    if (oldFileVersion <= 12) {
                                        cvs.put(CrwsTrains.CrwsTrainInfo.class.getName(), 1);
                                        cvs.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 4);

                                        if (oldFileVersion <= 11) {
                                            cvs.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 3);

                                            if (oldFileVersion <= 10) {
                                                cvs.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 2);

                                                if (oldFileVersion <= 9) {
                                                    cvs.put(CrwsRestrictions.CrwsRestriction.class.getName(), 2);

                                                    if (oldFileVersion <= 8) {
                                                        cvs.put(CrwsRestrictions.CrwsRestriction.class.getName(), 1);

                                                        if (oldFileVersion <= 7) {
                                                            cvs.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 1);
                                                            cvs.put(CrwsTrains.CrwsTrainDataInfo.class.getName(), 1);

                                                            if (oldFileVersion <= 6) {
                                                                cvs.put(FjParamsDb.FjParam.class.getName(), 4);
                                                                cvs.put(CrwsPlaces.CrwsTimetableObjectInfo.class.getName(), 1);
                                                                cvs.put(FjParamsDb.FjExtParam.class.getName(), 1);
                                                                cvs.put(CrwsConnections.CrwsSearchConnectionsParam.class.getName(), 1);

                                                                if (oldFileVersion <= 5) {
                                                                    cvs.put(WatchedJourney.class.getName(), 2);

                                                                    if (oldFileVersion <= 4) {
                                                                        cvs.put(CrwsConnections.CrwsConnectionInfo.class.getName(), 1);
                                                                        cvs.put(WatchedJourney.class.getName(), 1);

                                                                        if (oldFileVersion <= 3) {
                                                                            cvs.put(FjParamsDb.FjParam.class.getName(), 2);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The map covers only classes whose layout changed; other classes are read without
                // an override.
                return new ClassVersionsMap(cvs);
            } else {
                // A file at the current format needs no overrides, so the map is empty.
                return new ClassVersionsMap();
            }
        }
    };

    /**
     * Adapter that FileUtils drives to reset, read and write the journeys list. read must consume
     * exactly what write produced, in the same order: an int version code, then the list.
     */
    public final FileUtils.FileStateHandler fileHandler = new FileUtils.FileStateHandler() {
        @Override
        public void reset() {
            // Leaves an empty list rather than null, so the loops over journeys still work.
            journeys = ImmutableList.empty();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void read(ParcelReader reader) {
            // Skips the app version code that write writes first. It must still be read to
            // keep the stream aligned with the list that follows.
            reader.readInt();

            // Each element is built by WatchedJourney's ParcelReader constructor through CREATOR.
            journeys = reader.readImmutableList(WatchedJourney.CREATOR);
        }

        @Override
        public void write(ApiDataWriter writer) {
            // The app version code goes first; read skips this int.
            writer.write(DeviceInfo.getVersionCode(context));
            // Flags 0 are passed on to each item's save, which forwards them to fjParam.
            writer.write(journeys, 0);
        }
    };

    /**
     * Shared by every journey in showNotifications. Each path there sets channel, sound and lights
     * again, because the builder keeps whatever the previous journey left.
     */
    public final NotificationManager notificationManager;
    public final NotificationCompat.Builder notificationBuilder;
    public final AlarmManager alarmManager;
    /**
     * One broadcast intent without data, so a new alarm set with it replaces the earlier one
     * instead of adding another.
     */
    public final PendingIntent alarmIntent;
    public TaskRunner taskManager;

    /**
     * Number of TASK_REFRESH_DELAY tasks that refreshDelays started and that have not yet reported
     * back. save3 runs when it falls to zero.
     */
    public int pendingRefreshCount = 0;

    /**
     * Broadcast receiver for the list-changed action that sendAction sends. Subclasses put their
     * work in onAction.
     */
    public static abstract class ActionReceiver extends ApiBroadcastReceiver {

        public static final String ACTION = ActionReceiver.class.getName() + ".ACTION";

        public ActionReceiver() {
            super(ACTION);
        }

        public static void sendAction(Context context) {
            Intent intent = new Intent(ACTION);

            ApiBroadcastReceiver.sendBroadcast(context, intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            onAction();
        }

        /**
         * With isSynchronous true, onAction runs right after a successful registration. The caller
         * then sees the current state without waiting for the next broadcast. A failed
         * registration never triggers onAction.
         */
        public boolean register(Context context, boolean isSynchronous) {
            boolean b = super.register(context);

            if (b && isSynchronous) {
                onAction();
            }

            return b;
        }

        public abstract void onAction();
    }

    /**
     * The order matters. Channels and the builder exist before load, because nothing is shown
     * during load. load runs last, after the fields it relies on are set.
     */
    public WatchedJourneysDb(CommonApplication application) {
        super(application, 6);

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The journeys' notifications go to these two channels: alerts with sound, and silent
        // updates of a notification already shown.
        if (Build.VERSION.SDK_INT >= 26) {
            // High-importance channel used when a notification should alert.
            notificationManager.createNotificationChannel(new NotificationChannel(context.getString(R.string.default_notification_channel_id), context.getString(R.string.watched_journeys_channel_name), NotificationManager.IMPORTANCE_HIGH));
            // Low-importance channel with sound switched off, for refreshing a notification the
            // user already saw.
            NotificationChannel silent = new NotificationChannel(context.getString(R.string.silence_notification_channel_id), context.getString(R.string.watched_journeys_silent_channel_name), NotificationManager.IMPORTANCE_LOW);
            silent.setSound(null, null);
            notificationManager.createNotificationChannel(silent);
        }

        // The default channel is only the starting point; showNotifications sets the channel for
        // every notification it builds.
        notificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.default_notification_channel_id));
        notificationBuilder.setColorized(true);
        notificationBuilder.setColor(context.getResources().getColor(R.color.primary_normal));
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);

        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // A null auxDesc leaves the intent without a data URI. That makes WatchedJourneysReceiver
        // take its refreshDelays branch when the alarm fires.
        Intent alarmIntent2 = WatchedJourneysReceiver.createIntent(context, null);
        alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent2, CalendarIntentFactory.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));

        taskManager = application.getTaskRunner();

        // Fills journeys through fileHandler.read or reset.
        FileUtils.load(context, dataFile, fileHandler);
    }

    public static String getLogTag() {
        return logTag;
    }

    @Override
    public void notifyChanged() {
        // Writes the whole list to the data file. It does not broadcast; saveAndNotify does that.
        FileUtils.save(context, dataFile, fileHandler);
    }

    /**
     * showNotifications already broadcasts and saves when it changed something and returns true.
     * Only when it returns false does this method do both itself, so each call ends in exactly one
     * broadcast and one save.
     */
    @Override
    public synchronized void save3() {
        if (!showNotifications()) {
            saveAndNotify();
            notifyChanged();
        }
    }

    /**
     * Same pattern as save3: after the base class empties the list, showNotifications cancels the
     * remaining notification slots.
     */
    @Override
    public synchronized void clear() {
        super.clear();

        if (!showNotifications()) {
            saveAndNotify();
            notifyChanged();
        }
    }

    @Override
    public synchronized void removeByAuxDesc(String auxDesc, boolean save) {
        super.removeByAuxDesc(auxDesc, save);

        if (save) {
            save3();
        }
    }

    @Override
    public void saveAndNotify() {
        WatchedJourneysDb.ActionReceiver.sendAction(context);
    }

    /**
     * Handles only TASK_REFRESH_DELAY results. The journey is looked up again by auxDesc, because
     * it may have been removed while the task ran. A missing extras bundle yields "", which is
     * expected to match nothing.
     */
    @Override
    public void onTaskCompleted(String taskType, TaskResult taskResult, Bundle extras) {
        if (taskType.equals("TASK_REFRESH_DELAY")) {
            String descAux;
            if (extras != null) {
                descAux = extras.getString("auxDesc");
            } else {
                descAux = "";
            }

            if (app.getWatchedJourneysDb() != null && app.getWatchedJourneysDb().findByAuxDesc(descAux) != null) {
                // On success, the first returned connection replaces the stored data, and
                // cloneWtNewData resets the failure count to 0. On failure, the count goes up by
                // one and delayRecent is cleared. After three failures in a row, with count 3 and
                // delayRecent false, the expression `isDelayRecent() ||
                // getDelayRefreshFailedCount() < 3` turns false, and delays are no longer shown or
                // used.
                if (taskResult.isValidResult()) {
                    CrwsConnections.CrwsMapConnectionAuxDescResult res = (CrwsConnections.CrwsMapConnectionAuxDescResult)taskResult;
                    WatchedJourney journeyNew = app.getWatchedJourneysDb().findByAuxDesc(descAux).cloneWtNewData(res.getInfo().getConnections().get(0));

                    // Remove and add with save false, so nothing is written per task.
                    app.getWatchedJourneysDb().removeByAuxDesc(descAux, false);
                    app.getWatchedJourneysDb().addItem(journeyNew, false);
                } else {
                    WatchedJourney journeyNew = app.getWatchedJourneysDb().findByAuxDesc(descAux).cloneWtdelayRecent(false, app.getWatchedJourneysDb().findByAuxDesc(descAux).getDelayRefreshFailedCount() + 1);

                    app.getWatchedJourneysDb().removeByAuxDesc(descAux, false);
                    app.getWatchedJourneysDb().addItem(journeyNew, false);
                }
            }

            // The counter is lowered even when the journey is gone, so it still reaches zero. For
            // example, three started tasks lead to one save3, after the third result.
            pendingRefreshCount -= 1;

            if (pendingRefreshCount == 0) {
                save3();
            }
        }
    }

    /**
     * Picks the notification time that is current now. The list must not be empty. Because the
     * search looks for neighbours that bracket the test value, it works only if times rise along
     * the list. The test value lags real time by 45 s, so an entry stays current for 45 s after
     * its moment. For example, with entries at 10:00 and 10:30, calls at 10:15:00 and at 10:30:30
     * both return the 10:30 entry. A call at 10:00:30 returns the 10:00 entry.
     */
    public final NotifTime findNotifTime(List<NotifTime> notifTimes) {
        Long testValue = System.currentTimeMillis() - 45000;

        // not yet first warning
        if (testValue < notifTimes.get(0).getTime()) {
            return notifTimes.get(0);
        }

        // Index 0 is only checked by the early test above. The loop returns entry i when the test
        // value lies between entries i-1 and i, or equals either one.
        for (int i = 0; i < notifTimes.size(); i += 1) {
            NotifTime element = notifTimes.get(i);

            if (i != 0) {
                if (testValue < element.getTime() && testValue > notifTimes.get(i-1).getTime() || testValue.equals(element.getTime()) || testValue.equals(notifTimes.get(i-1).getTime())) {
                    return element;
                }
            }
        }

        // Past the last entry, a placeholder with time Long.MAX_VALUE comes back. Its time is
        // never reached, and it feeds the hidden test and the alarm minimum.
        return new NotifTime(Long.MAX_VALUE, "0-0");
    }

    /**
     * Rebuilds the journey list while posting, updating or cancelling one notification per active
     * journey. It records which notification moments have already alerted and sets the next alarm.
     * It returns true when an item changed; in that case it has broadcast and saved. Item changes,
     * including the lastNotifTime copy, are stored only if needsUpdate was set.
     */
    public synchronized boolean showNotifications() {
        Logger.logDebug(logTag, "showNotifications");

        boolean needsUpdate = false;
        // Counts posted notifications. The id is 2000 plus this count, so ids follow the order of
        // shown journeys, not the identity of a journey.
        int notificationId = 0;
        ImmutableList.ZoneListBuilder<WatchedJourney> journeysNew = ImmutableList.builder();
        long nextAlarmTime = Long.MAX_VALUE;

        for (int i = 0; i < journeys.size(); i += 1) {
            WatchedJourney item = journeys.get(i);
            // The last argument, "delay is still trusted", is the same expression used in every
            // delay check below.
            List<NotifTime> notifTimes = item.getInfo().getListOfNotifTimes(item.getMinutesBeforeDepToAlert(), item.getMinutesBeforeArrToAlert(), item.isForAllDepartures(), item.isDelayRecent() || item.getDelayRefreshFailedCount() < 3);
            NotifTime notifTime = findNotifTime(notifTimes);

            // A journey is dropped 120 minutes after its arrival, less 5 s, by leaving it out of
            // journeysNew. For example, arrival 18:00 means removal after 19:59:55. The cancel
            // clears the slot that the next shown journey would use.
            if (item.getInfo().getArrDateTime().plusMinutes(120).minusSeconds(5).isBeforeNow()) {
                // too old
                notificationManager.cancel(notificationId + 2000);
                needsUpdate = true;
            } else if (item.isHidden() && (System.currentTimeMillis() < notifTime.getTime() || (item.getLastClink() == notifTime.getTime() && !item.isShowNow()))) {
                // hidden
                nextAlarmTime = Math.min(nextAlarmTime, item.getNextTimeToRefreshNotif(notifTime.getTime(), item.isShowNow()));

                journeysNew.add(item);
            } else {
                nextAlarmTime = Math.min(nextAlarmTime, item.getNextTimeToRefreshNotif(notifTime.getTime(), item.isShowNow()));

                ImmutableList<CrwsConnections.CrwsConnectionTrainInfo> trains = item.getInfo().getTrains();
                // Without a current leg, the item is kept as it is and gets no notification.
                CrwsConnections.CrwsConnectionTrainInfo currentTrain = item.getInfo().getCurrentTrain(item.isDelayRecent() || item.getDelayRefreshFailedCount() < 3);

                if (currentTrain != null) {
                    boolean isFirstTrainInItem = trains.get(0).equals(currentTrain);
                    boolean isLastTrainInItem = trains.get(trains.size() - 1).equals(currentTrain);
                    // True when no departure alert is set (negative minutes) or the user asked to
                    // show the journey now.
                    boolean currentBeforeDep = item.getMinutesBeforeDepToAlert() < 0 || item.isShowNow();
                    // True once the time is past the leg's departure minus the alert minutes, less
                    // 5 s. For example, departure 10:00 with a 15 minute alert is true from
                    // 9:44:55.
                    boolean alertMinutesBeforeArriving = currentTrain.getDateTime1().minusMinutes(item.getMinutesBeforeDepToAlert()).minusSeconds(5).isBeforeNow();

                    // alert time of the first train not reached yet: no notification
                    if (!currentBeforeDep && !alertMinutesBeforeArriving && currentTrain.getDateTime1().isEqual(item.getInfo().getDepDateTime())) {
                        notificationManager.cancel(notificationId + 2000);
                    } else {
                        int trainDelay = 0;
                        // Only a positive delay that is still trusted shifts the departure test
                        // below.
                        if (currentTrain.getDelay() > 0 && (item.isDelayRecent() || (item.getDelayRefreshFailedCount() < 3))) {
                            trainDelay = currentTrain.getDelay();
                        }

                        String titleStr;

                        // check whenever train already left station
                        if (currentTrain.getDateTime1().plusMinutes(trainDelay).isBeforeNow()) {
                            // After the leg has departed, the title counts down to its arrival,
                            // shown as arrival on the last leg and as transfer otherwise.
                            if (isLastTrainInItem) {
                                titleStr = context.getString(R.string.arrival) + " " + TimeFormat.formatRelativeTime(context, currentTrain.getDateTime2(), true, null, false, true);
                            } else {
                                titleStr = context.getString(R.string.transfer) + " " + TimeFormat.formatRelativeTime(context, currentTrain.getDateTime2(), true, null, false, true);
                            }

                            // Zero shows the no-delay text, a positive value shows "+N min", and
                            // negative values get no suffix.
                            if (currentTrain.getDelay() >= 0 && (item.isDelayRecent() || item.getDelayRefreshFailedCount() < 3)) {
                                if (currentTrain.getDelay() == 0) {
                                    titleStr += " (" + context.getString(R.string.add_watched_journey_no_delay) + ")";
                                } else {
                                    titleStr += " (+" + currentTrain.getDelay() + " min)";
                                }
                            }
                        } else {
                            // Before departure, the title counts down to the leg's departure time.
                            titleStr = context.getString(R.string.departure) + " " + TimeFormat.formatRelativeTime(context, currentTrain.getDateTime1(), false, null, false, true);

                            if (currentTrain.getDelay() >= 0 && (item.isDelayRecent() || item.getDelayRefreshFailedCount() < 3)) {
                                if (currentTrain.getDelay() == 0) {
                                    titleStr += " (" + context.getString(R.string.add_watched_journey_no_delay) + ")";
                                } else {
                                    titleStr += " (+" + currentTrain.getDelay() + " min)";
                                }
                            }
                        }

                        // Collapsed text: one line with the current leg's departure time and stop,
                        // an arrow, then arrival time and stop.
                        String contextStr = TimeFormat.formatClockTime(context, currentTrain.getDateTime1(), false) + " ";
                        contextStr += currentTrain.getDepStop().getStation().getName() + " ⇨ ";
                        contextStr += TimeFormat.formatClockTime(context, currentTrain.getDateTime2(), true) + " ";
                        contextStr += currentTrain.getArrStop().getStation().getName();

                        notificationBuilder.setContentTitle(CustomHtml.fromHtml(context, titleStr));
                        notificationBuilder.setContentText(contextStr);
                        // The departure time is used until one minute after departure, then the
                        // arrival time; setShowWhen(false) keeps it off screen.
                        notificationBuilder.setWhen(currentTrain.getDateTime1().plusMinutes(1).getMillis() > System.currentTimeMillis() ? currentTrain.getDateTime1().getMillis() : currentTrain.getDateTime2().getMillis());

                        notificationBuilder.setShowWhen(false);

                        // Expanded text lists the current leg and the legs after it. A leading
                        // "..." marks that earlier legs are left out.
                        StringBuilder sb = new StringBuilder();

                        if (!isFirstTrainInItem) {
                            sb.append("...");
                        }

                        boolean avoidEllipsis;
                        boolean doubleSpacing;

                        // Legs left, counting the current one. With 2 or fewer, every gap gets a
                        // blank line. With 3, there is no cut-off; a blank line appears only when
                        // the current leg is also the first. With 4 or more, the list may be cut.
                        // Example: 4 legs with the current at index 1 gives 3 left, so the gaps
                        // are single line breaks.
                        if (trains.size() - trains.indexOf(currentTrain) <= 2) {
                            avoidEllipsis = true;
                            doubleSpacing = true;
                        } else if (trains.size() - trains.indexOf(currentTrain) <= 3) {
                            avoidEllipsis = true;
                            doubleSpacing = false;
                        } else {
                            avoidEllipsis = false;
                            doubleSpacing = false;
                        }

                        int currentTrainIndex;

                        for (currentTrainIndex = trains.indexOf(currentTrain); currentTrainIndex < trains.size(); currentTrainIndex += 1) {
                            CrwsConnections.CrwsConnectionTrainInfo thisTrain = trains.get(currentTrainIndex);

                            if (sb.length() > 0) {
                                sb.append("\n");

                                // Read as (isFirstTrainInItem && avoidEllipsis) || doubleSpacing.
                                if (isFirstTrainInItem && avoidEllipsis || doubleSpacing) {
                                    sb.append("\n");
                                }
                            }

                            // The trip name is styled and turned into HTML. The whole message goes
                            // through fromHtml later, so only this part keeps markup.
                            sb.append(CustomHtml.toHtml("" + CustomHtml.getStyledTripName(context, thisTrain.getTrip().getShortName(), ImmutableList.empty(), FixedCodeMode.NONE)));

                            if (thisTrain.getDelay() >= 0 && (item.isDelayRecent() || item.getDelayRefreshFailedCount() < 3)) {
                                if (thisTrain.getDelay() == 0) {
                                    sb.append(" (");
                                    sb.append(context.getString(R.string.add_watched_journey_no_delay));
                                    sb.append(")");
                                } else {
                                    sb.append(" (+");
                                    sb.append(thisTrain.getDelay());
                                    sb.append(" min)");
                                }
                            }

                            sb.append("\n");

                            // The non-short-circuit | evaluates both times. The same flag is then
                            // passed to formatClock for both lines of the leg.
                            boolean timeInNextDay = !TimeFormat.isEarlyHour(context, thisTrain.getDateTime1(), false) | !TimeFormat.isEarlyHour(context, thisTrain.getDateTime2(), true);

                            sb.append(TimeFormat.formatClock(context, thisTrain.getDateTime1(), false, timeInNextDay));
                            sb.append(" ");
                            sb.append(thisTrain.getDepStop().getStation().getName());
                            sb.append("\n");
                            sb.append(TimeFormat.formatClock(context, thisTrain.getDateTime2(), true, timeInNextDay));
                            sb.append(" ");
                            sb.append(thisTrain.getArrStop().getStation().getName());

                            // prerusit predcasne
                            String[] split = sb.toString().split("\r\n|\r|\n");

                            // The cut applies only when not starting at the first leg and 4 or
                            // more legs remain. Example: "...", then legs of 3 lines each with
                            // single line breaks give 4 lines, then 7, then 10. After the third
                            // leg passes 8, "..." is added and the loop stops.
                            if (!avoidEllipsis && split.length > 8 && !isFirstTrainInItem) {
                                sb.append("\n");
                                sb.append("...");
                                break;
                            }
                        }

                        String message = sb.toString();

                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(CustomHtml.fromHtml(context, message)));

                        // First alert for this journey at a moment not yet recorded. wasUsed is
                        // set only when the alert moment differs from lastClink.
                        if (!item.getAlertedAlready() && !item.getListOfNotifs().contains(notifTime.getId2())) {
                            Logger.logDebug(logTag, "showNotifications: " + contextStr + ", alertedAlready: false => alerts now!");

                            needsUpdate = true;
                            item = item.cloneWtAlertedAlready(true);

                            if (notifTime.getTime() == item.getLastClink()) {
                                item = item.cloneWtwasUsed(false);
                            } else {
                                item = item.cloneWtwasUsed(true);
                            }

                            // The recorded ids are copied into a mutable list, because
                            // ImmutableList cannot grow. Every change is stored back through a
                            // fresh copyOf.
                            List<String> tmpListOfNotifs = new ArrayList<>();

                            for (Iterator<String> iterator = item.getListOfNotifs().itemIterator(); iterator.hasNext(); ) {
                                tmpListOfNotifs.add(iterator.next());
                            }

                            boolean lastClinkUpdated = false;

                            // Records every moment already reached but not yet listed. lastClink
                            // becomes the time of the last such entry, in list order. Because item
                            // is replaced each time, later contains checks see the ids just added.
                            for (NotifTime element : notifTimes) {
                                if (System.currentTimeMillis() >= element.getTime() && !item.getListOfNotifs().contains(element.getId2())) {
                                    tmpListOfNotifs.add(element.getId2());
                                    item = item.cloneWtLastClink(element.getTime(), ImmutableList.copyOf(tmpListOfNotifs));
                                    lastClinkUpdated = true;
                                }
                            }

                            // For the entry with id "0-1b", the test reduces to: the current entry
                            // is "0-1a" at the same time, or delayRecent is off. In either case
                            // "0-1b" is recorded and lastClink takes the current entry's time.
                            for (NotifTime element : notifTimes) {
                                if (element.getId2().equals("0-1b") && ((notifTime.getId2().equals("0-1a") && (notifTime.getTime().equals(element.getTime()) || !item.isDelayRecent())) || !item.isDelayRecent())) {
                                    tmpListOfNotifs.add(element.getId2());
                                    item = item.cloneWtLastClink(notifTime.getTime(), ImmutableList.copyOf(tmpListOfNotifs));
                                    lastClinkUpdated = true;
                                }
                            }

                            // If neither loop recorded anything, lastClink still moves to the
                            // current moment.
                            if (!lastClinkUpdated) {
                                item = item.cloneWtLastClink(notifTime.getTime(), ImmutableList.copyOf(tmpListOfNotifs));
                            }

                            // Alerting settings: coloured light blinking 1000 ms on and 6000 ms
                            // off, default channel and default sound.
                            notificationBuilder.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 6000);
                            notificationBuilder.setChannelId(context.getString(R.string.default_notification_channel_id));
                            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        } else {
                            Logger.logDebug(logTag, "showNotifications: " + contextStr + ", alertedAlready: true");

                            // wasUsed clears 45 s after the last alert moment, matching the 45 s
                            // lag in findNotifTime.
                            if (System.currentTimeMillis() - 45000 > item.getLastClink()) {
                                needsUpdate = true;
                                item = item.cloneWtwasUsed(false);
                            }

                            // showNow is consumed here: once the time is past lastClink, the
                            // forced display turns off again.
                            if (currentBeforeDep && System.currentTimeMillis() > item.getLastClink()) {
                                needsUpdate = true;
                                item = item.cloneWtwasUsed(false);
                                item = item.cloneWtShowNow(false);
                            }

                            // A newly reached moment not yet recorded alerts again with sound, and
                            // its id is recorded.
                            if (System.currentTimeMillis() >= notifTime.getTime() && !item.isWasUsed() && !item.getListOfNotifs().contains(notifTime.getId2())) {
                                needsUpdate = true;

                                if (notifTime.getTime() == item.getLastClink()) {
                                    item = item.cloneWtwasUsed(false);
                                } else {
                                    item = item.cloneWtwasUsed(true);
                                }

                                List<String> tmpListOfNotifs = new ArrayList<>();

                                for (Iterator<String> iterator = item.getListOfNotifs().itemIterator(); iterator.hasNext(); ) {
                                    tmpListOfNotifs.add(iterator.next());
                                }

                                tmpListOfNotifs.add(notifTime.getId2());
                                item = item.cloneWtLastClink(notifTime.getTime(), ImmutableList.copyOf(tmpListOfNotifs));

                                notificationBuilder.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 6000);
                                notificationBuilder.setChannelId(context.getString(R.string.default_notification_channel_id));
                                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            } else {
                                // Otherwise, any earlier moment that passed unrecorded also
                                // alerts. lastClink still takes the current entry's time, not the
                                // passed entry's. If none passed, the notification is reposted on
                                // the silent channel without sound or light.
                                boolean clinkPassed = false;

                                for (NotifTime element : notifTimes) {
                                    if (System.currentTimeMillis() >= element.getTime() && !item.isWasUsed() && !item.getListOfNotifs().contains(element.getId2())) {
                                        clinkPassed = true;
                                        needsUpdate = true;

                                        List<String> tmpListOfNotifs = new ArrayList<>();

                                        for (Iterator<String> iterator = item.getListOfNotifs().itemIterator(); iterator.hasNext(); ) {
                                            tmpListOfNotifs.add(iterator.next());
                                        }

                                        tmpListOfNotifs.add(element.getId2());
                                        item = item.cloneWtLastClink(notifTime.getTime(), ImmutableList.copyOf(tmpListOfNotifs));
                                    }
                                }

                                if (clinkPassed) {
                                    notificationBuilder.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 6000);
                                    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                    notificationBuilder.setChannelId(context.getString(R.string.default_notification_channel_id));
                                } else {
                                    notificationBuilder.setLights(0, 0, 0);
                                    notificationBuilder.setSound(null);
                                    notificationBuilder.setChannelId(context.getString(R.string.silence_notification_channel_id));
                                }
                            }
                        }

                        // Showing a notification always unhides the journey.
                        if (item.isHidden()) {
                            needsUpdate = true;
                            item = item.cloneWtIsHidden(false);
                        }

                        // firstNotifInMinutes = -1 stops delay refreshing in refreshDelays. That
                        // happens 10 minutes after the last leg's departure if every leg reports
                        // delay -1, or after the journey's arrival. For example, a last leg at
                        // 17:00 with all delays -1 stops refreshing from 17:10.
                        boolean atLeastOneDelIsFine = true;

                        if (item.getFirstNotifInMinutes() != -1 && System.currentTimeMillis() > item.getInfo().getTrains().get(item.getInfo().getTrains().size() - 1).getDateTime1().plusMinutes(10).getMillis()) {
                            atLeastOneDelIsFine = false;

                            for (Iterator<CrwsConnections.CrwsConnectionTrainInfo> iterator = trains.itemIterator(); iterator.hasNext(); ) {
                                CrwsConnections.CrwsConnectionTrainInfo element = iterator.next();

                                if (element.getDelay() != -1) {
                                    atLeastOneDelIsFine = true;
                                }
                            }
                        }

                        if (!atLeastOneDelIsFine || (item.getFirstNotifInMinutes() != -1 && System.currentTimeMillis() > item.getInfo().getArrDateTime().getMillis())) {
                            needsUpdate = true;
                            item = item.cloneWtFirstNotifInMinutes(-1);
                        }

                        // Tapping opens the journey intent from SplashActivity, with
                        // MainActivity's intent below it in the back stack, since the last added
                        // intent is on top.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

                        Intent resultIntent = MainActivity.createNotificationIntent(context, item.getAuxDesc(), true);
                        stackBuilder.addNextIntent(resultIntent);
                        resultIntent = SplashActivity.createJourneyIntent(context, item.getAuxDesc(), item.getFjParam(), true, false);
                        stackBuilder.addNextIntent(resultIntent);

                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, CalendarIntentFactory.getPendingIntentFlags(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT, false));

                        notificationBuilder.setContentIntent(resultPendingIntent);

                        // The delete intent carries the journey URI. Dismissing the notification
                        // therefore reaches the receiver branch that hides this journey. It does
                        // not trigger a delay refresh.
                        Intent deleteIntent = WatchedJourneysReceiver.createIntent(context, item.getAuxDesc());
                        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, CalendarIntentFactory.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));

                        notificationBuilder.setDeleteIntent(deletePendingIntent);

                        Notification notification = notificationBuilder.build();
                        item = item.cloneWtLastNotifTime(notifTime.getTime());

                        // Posted under the current slot; the next shown journey takes the
                        // following id.
                        notificationManager.notify(notificationId + 2000, notification);

                        notificationId += 1;
                    }
                }

                journeysNew.add(item);
            }
        }

        // Cancels the free slots among ids 2000 to 2005. For example, with two journeys shown,
        // 2002 to 2005 are cleared.
        while (notificationId < 6) {
            notificationManager.cancel(notificationId + 2000);

            notificationId += 1;
        }

        // Long.MAX_VALUE means no journey needs another wake-up. The alarm is set at least 200 ms
        // ahead, so a moment already past still fires soon.
        if (nextAlarmTime < Long.MAX_VALUE && nextAlarmTime > 0) {
            long wakeUpTime = System.currentTimeMillis() + 200;
            nextAlarmTime = Math.max(wakeUpTime, nextAlarmTime);

            Logger.logDebug(logTag, "seting up alarm at time: " + nextAlarmTime);

            if (Build.VERSION.SDK_INT < 31) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
            } else if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
            }
        }

        // journeysNew is kept only on a change; otherwise the stored list stays as it was.
        if (needsUpdate) {
            journeys = journeysNew.build();

            saveAndNotify();
            notifyChanged();

            return true;
        }

        return false;
    }

    /**
     * Starts a delay refresh for each journey that still has firstNotifInMinutes. The file is
     * saved once, through save3, either right away or after the last task reports back.
     */
    synchronized public void refreshDelays() {
        pendingRefreshCount = 0;

        for (int i2 = 0; i2 < journeys.size(); i2 += 1) {
            WatchedJourney item2 = journeys.get(i2);

            if (item2.getFirstNotifInMinutes() != -1) {
                // Refreshes when the whole minutes since the epoch, taken 1 s back, differ from
                // firstNotifInMinutes by a multiple of 5. With M as that value, this happens at
                // minutes M, M+5, M+10 and so on. Because Java's % gives 0 for negative multiples
                // too, M-5 and M-10 also qualify.
                if (((((System.currentTimeMillis() - 1000) / 1000) / 60) - item2.getFirstNotifInMinutes()) % 5 == 0) {
                    // Counted before startTask, so a result never finds the counter lower than the
                    // number of tasks started.
                    pendingRefreshCount += 1;

                    CppDataFile dataFile2 = app.getCppEngine().getDataFile();
                    CppTtInfo ttInfo = null;

                    // Timetable info is looked up only when the engine has a data file and the
                    // journey has its own comb id. Its flag bit 0x100 becomes one of the request
                    // parameters.
                    if (dataFile2 != null) {
                        if (item2.getFjParam().getCombId() != null) {
                            ttInfo = dataFile2.getTtInfo(item2.getFjParam().getCombId());
                        }
                    }

                    // Without its own comb id, the journey is refreshed against the default comb
                    // id from the common db.
                    CrwsConnections.CrwsMapConnectionAuxDescParam inParams = new CrwsConnections.CrwsMapConnectionAuxDescParam(
                            item2.getFjParam().getCombId() != null ? item2.getFjParam().getCombId() : app.getCommonDb().getDefaultCombId(), item2.getAuxDesc(), true, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0, -1);
                    Bundle extras = new Bundle();
                    // onTaskCompleted uses this auxDesc to find which journey the result belongs
                    // to.
                    extras.putString("auxDesc", item2.getAuxDesc());

                    taskManager.startTask("TASK_REFRESH_DELAY", inParams, extras, true, this, null);
                }
            }
        }

        // When no task started, the list is saved now. Otherwise the last result in
        // onTaskCompleted does it.
        if (pendingRefreshCount == 0) {
            save3();
        }
    }

    /**
     * Unhides the matching journeys and sets showNow. The next showNotifications run then posts
     * them even before their alert time. This method only broadcasts and saves.
     */
    public synchronized void showJourneyNow(String auxDesc) {
        ImmutableList.ZoneListBuilder<WatchedJourney> journeysNew = ImmutableList.builder();

        for (int i = 0; i < journeys.size(); i += 1) {
            WatchedJourney item = journeys.get(i);

            if (item.getAuxDesc().equals(auxDesc)) {
                item = item.cloneWtIsHidden(false);
                item = item.cloneWtShowNow(true);
            }

            journeysNew.add(item);
        }

        this.journeys = journeysNew.build();

        WatchedJourneysDb.ActionReceiver.sendAction(context);
        notifyChanged();
    }

    @Keep
    public static class WatchedJourney extends ApiParcelable implements JourneysDbItem {

        /**
         * Class versions compared in the parcel constructor: version 1 lacks the notification
         * fields, and version 2 also lacks showNow.
         */
        public static final int LEGACY_VERSION_1 = 1;

        public static final int LEGACY_VERSION_2 = 2;

        public static final int LEGACY_VERSION_3 = 3;

        public static final ApiParcelCreator<WatchedJourney> CREATOR = new ApiParcelCreator<WatchedJourney>() {
            @Override
            public WatchedJourney readFrom(ParcelReader source) {
                return new WatchedJourney(source);
            }

            @Override
            public WatchedJourney[] newArray(int size) {
                return new WatchedJourney[size];
            }
        };

        private final CrwsConnections.CrwsConnectionInfo info;
        private final String auxDesc;
        private final FjParamsDb.FjParam fjParam;
        private final boolean isArr;
        private final DateTime normalIntervalStart;
        private final int minutesBeforeDepToAlert;
        private final long timeStamp;
        private final boolean alertedAlready;
        private final int minutesBeforeArrToAlert;
        private final boolean forAllDepartures;
        private final boolean isHidden;
        /**
         * Minutes since the epoch used as the start of delay refreshing, or -1 when refreshing is
         * off.
         */
        private final int firstNotifInMinutes;
        private final long lastNotifTime;
        private final boolean delayRecent;
        private final int delayRefreshFailedCount;
        /**
         * Time of the notification moment that last alerted; wasUsed and hidden handling in
         * showNotifications compare against it.
         */
        private final long lastClink;
        private final boolean wasUsed;
        /**
         * Ids of notification moments that have already alerted, stored as strings through
         * writeStrings.
         */
        private final ImmutableList listOfNotifs;
        private final boolean showNow;

        public WatchedJourney(CrwsConnections.CrwsConnectionInfo info, String auxDesc, FjParamsDb.FjParam fjParam, boolean isArr, DateTime normalIntervalStart, int minutesBeforeDepToAlert, int minutesBeforeArrToAlert, boolean forAllDepartures, boolean isHidden, int firstNotifInMinutes, long lastNotifTime, boolean delayRecent, int delayRefreshFailedCount, long lastClink, boolean wasUsed, ImmutableList listOfNotifs, boolean showNow) {
            // New journeys get the current time as timeStamp and start as not yet alerted.
            this(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, System.currentTimeMillis(), false, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        private WatchedJourney(CrwsConnections.CrwsConnectionInfo info, String auxDesc, FjParamsDb.FjParam fjParam, boolean isArr, DateTime normalIntervalStart, int minutesBeforeDepToAlert, long timeStamp, boolean alertedAlready, int minutesBeforeArrToAlert, boolean forAllDepartures, boolean isHidden, int firstNotifInMinutes, long lastNotifTime, boolean delayRecent, int delayRefreshFailedCount, long lastClink, boolean wasUsed, ImmutableList listOfNotifs, boolean showNow) {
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
         * Read order must mirror save field for field. The connection is kept as a JSON string,
         * and a parse failure is rethrown as a RuntimeException.
         */
        public WatchedJourney(ParcelReader source) {
            try {
                info = new CrwsConnections.CrwsConnectionInfo(new JSONObject(source.readString()), true);
            } catch (JSONException e) {
                throw new RuntimeException("Exception while deserializing WatchedJourney.info!", e);
            }

            auxDesc = source.readString();

            fjParam = source.readObject(FjParamsDb.FjParam.CREATOR);
            isArr = source.readBoolean();
            normalIntervalStart = source.readDateTime();
            minutesBeforeDepToAlert = source.readInt();
            timeStamp = source.readLong();
            alertedAlready = source.readBoolean();

            // Older files lack the fields below, so defaults are filled in. Refreshing starts off
            // (-1), and delays start trusted with no failures.
            if (source.getClassVersion(WatchedJourney.class.getName()) <= LEGACY_VERSION_1) {
                minutesBeforeArrToAlert = -1;
                forAllDepartures = false;
                isHidden = false;
                firstNotifInMinutes = -1;
                lastNotifTime = 0;
                delayRecent = true;
                delayRefreshFailedCount = 0;
                lastClink = 0;
                wasUsed = false;
                listOfNotifs = ImmutableList.empty();
            } else {
                minutesBeforeArrToAlert = source.readInt();
                forAllDepartures = source.readBoolean();
                isHidden = source.readBoolean();
                firstNotifInMinutes = source.readInt();
                lastNotifTime = source.readLong();
                delayRecent = source.readBoolean();
                delayRefreshFailedCount = source.readInt();
                lastClink = source.readLong();
                wasUsed = source.readBoolean();
                listOfNotifs = source.readStrings();
            }

            // showNow was added after version 2, so older data starts with it off.
            if (source.getClassVersion(WatchedJourney.class.getName()) <= LEGACY_VERSION_2) {
                showNow = false;
            } else {
                showNow = source.readBoolean();
            }
        }

        @Override
        public void save(ApiDataWriter dest, int flags) {
            try {
                dest.write(info.createJSON().toString());
            } catch (JSONException e) {
                throw new RuntimeException("Exception while serializing WatchedJourney.info!", e);
            }

            dest.write(auxDesc);

            dest.write(fjParam, flags);
            dest.write(isArr);
            dest.write(normalIntervalStart);
            dest.write(minutesBeforeDepToAlert);
            dest.write(timeStamp);
            dest.write(alertedAlready);
            dest.write(minutesBeforeArrToAlert);
            dest.write(forAllDepartures);
            dest.write(isHidden);
            dest.write(firstNotifInMinutes);
            dest.write(lastNotifTime);
            dest.write(delayRecent);
            dest.write(delayRefreshFailedCount);
            dest.write(lastClink);
            dest.write(wasUsed);
            dest.writeStrings(listOfNotifs);
            dest.write(showNow);
        }

        @Override
        public String getCombId() {
            return fjParam.getCombId();
        }

        @Override
        public boolean auxDescEquals(String auxDescRef) {
            return ObjectUtils.equalsNullSafe(auxDesc, auxDescRef);
        }

        @Override
        public boolean auxDescEquals(JourneysDbItem refItem) {
            return auxDescEquals(refItem.getAuxDesc());
        }

        /**
         * Two journeys count as the same when they have the same number of legs, the same
         * departure and arrival times, and the same first-leg numbers num1 and num2. Both must
         * have at least one leg.
         */
        @Override
        public boolean journeyIdEquals(CrwsConnections.CrwsConnectionInfo info2) {
            return info.getTrains().size() == info2.getTrains().size()
                    && info.getDepDateTime().isEqual(info2.getDepDateTime())
                    && info.getArrDateTime().isEqual(info2.getArrDateTime())
                    && ObjectUtils.equalsNullSafe(info.getTrains().get(0).getTrainData().getInfo().getNum1(), info2.getTrains().get(0).getTrainData().getInfo().getNum1())
                    && ObjectUtils.equalsNullSafe(info.getTrains().get(0).getTrainData().getInfo().getNum2(), info2.getTrains().get(0).getTrainData().getInfo().getNum2());
        }

        @Override
        public int compareTo(JourneysDbItem item) {
            if (getFirstTrainDeparture().getMillis() != item.getFirstTrainDeparture().getMillis()) {
                if (getFirstTrainDeparture().getMillis() < item.getFirstTrainDeparture().getMillis()) {
                    return -1;
                }
                return 1;
            }
            return 0;
        }

        public DateTime getNormalIntervalStart() {
            return normalIntervalStart;
        }

        @Override
        public DateTime getFirstTrainDeparture() {
            // An empty leg list yields a newly constructed DateTime instead of failing.
            return !info.getTrains().isEmpty() ? info.getTrains().get(0).getDateTime1() : new DateTime();
        }

        @Override
        public WatchedJourney cloneWtCombId(String combId) {
            return new WatchedJourney(info, auxDesc, fjParam.cloneWtCombId(combId), isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtNewData(CrwsConnections.CrwsConnectionInfo info) {
            // Fresh data means delays are trusted again: delayRecent is true and the failure count
            // is 0.
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, true, 0, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtFjParam(FjParamsDb.FjParam fjParam) {
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtMinutesBeforeDepToAlert(int minutesBeforeDepToAlert, int minutesBeforeArrToAlert, boolean forAllDepartures, boolean showNow) {
            // Recomputes firstNotifInMinutes as first-leg departure minus the alert minutes, less
            // 1 s, in whole epoch minutes. For example, departure at 600,000 ms with a 5 minute
            // alert gives 299,000 ms, so minute 4. refreshDelays, also taking 1 s off, then
            // matches at 300,000 ms.
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, (int)(((info.getTrains().get(0).getDateTime1().minusMinutes(minutesBeforeDepToAlert).getMillis()-1000) / 1000) / 60), lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtLastNotifTime(long lastNotifTime) {
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtIsHidden(boolean isHidden) {
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtFirstNotifInMinutes(int firstNotifInMinutes) {
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtAlertedAlready(boolean alertedAlready) {
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtShowNow(boolean showNow) {
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtdelayRecent(boolean delayRecent, int delayRefreshFailedCount) {
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtLastClink(long lastClink, ImmutableList listOfNotifs) {
            // lastClink and the recorded ids always change together.
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        public WatchedJourney cloneWtwasUsed(boolean wasUsed) {
            return new WatchedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, minutesBeforeDepToAlert, timeStamp, alertedAlready, minutesBeforeArrToAlert, forAllDepartures, isHidden, firstNotifInMinutes, lastNotifTime, delayRecent, delayRefreshFailedCount, lastClink, wasUsed, listOfNotifs, showNow);
        }

        @Override
        public long getTimeStamp() {
            return timeStamp;
        }

        public boolean getAlertedAlready() {
            return alertedAlready;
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
        public String getAuxDesc() {
            return auxDesc;
        }

        public long getLastClink() {
            return lastClink;
        }

        public boolean isWasUsed() {
            return wasUsed;
        }

        public ImmutableList getListOfNotifs() {
            return listOfNotifs;
        }

        /**
         * Gives the next moment showNotifications should wake for. The departure alert moment
         * comes first, unless showNow is set or it has passed. After arrival, plus any trusted
         * delay of the last leg, plus a minute, the answer is arrival plus 120 minutes, or
         * Long.MAX_VALUE once that has passed.
         */
        public long getNextTimeToRefreshNotif(Long timeNotif, boolean showNow) {
            // time before dep
            if (minutesBeforeDepToAlert >= 0) {
                if (!showNow) {
                    if (info.getDepDateTime().minusMinutes(minutesBeforeDepToAlert).isAfterNow()) {
                        return info.getDepDateTime().minusMinutes(minutesBeforeDepToAlert).getMillis();
                    }
                }
            }

            int trainDelay = 0;
            if (info.getTrains().get(info.getTrains().size() - 1).getDelay() > 0 && delayRecent) {
                trainDelay = info.getTrains().get(info.getTrains().size() - 1).getDelay();
            }

            if (info.getArrDateTime().plusMinutes(trainDelay).plusMinutes(1).isBeforeNow()) {
                // journey already arrived
                if (info.getArrDateTime().plusMinutes(120).isBeforeNow()) {
                    return Long.MAX_VALUE;
                }

                return info.getArrDateTime().plusMinutes(120).getMillis();
            }

            DateTime alertTime;

            // The countdown target is the departure until it passes, then the arrival.
            if (info.getDepDateTime().isAfterNow()) {
                alertTime = info.getDepDateTime();
            } else {
                alertTime = info.getArrDateTime();
            }

            // More than 6 hours ahead, the alarm waits until 6 hours before the target. Closer
            // than that, it wakes at the start of the next minute; for example, 10:20:35 gives
            // 10:21:00.
            if (alertTime.minusMinutes(360).isAfterNow()) {
                return alertTime.minusMinutes(360).getMillis();
            } else {
                DateTime now = new DateTime();
                return now.withTime(now.getHourOfDay(), now.getMinuteOfHour(), 0, 0).plusMinutes(1).getMillis();
            }
        }

        public FjParamsDb.FjParam getFjParam() {
            return fjParam;
        }

        public int getMinutesBeforeDepToAlert() {
            return minutesBeforeDepToAlert;
        }

        public boolean getIsArr() {
            return isArr;
        }

        public CrwsConnections.CrwsConnectionInfo getInfo() {
            return info;
        }

        public boolean isShowNow() {
            return showNow;
        }

        /**
         * Static forms of the getters, for callers that need a function of a journey.
         */
        public static CrwsConnections.CrwsConnectionInfo getInfoOf(WatchedJourneysDb.WatchedJourney other) {
        	return other.getInfo();
        }

        public static boolean getDelayRecentOf(WatchedJourneysDb.WatchedJourney other) {
        	return other.isDelayRecent();
        }

        public static boolean isHiddenOf(WatchedJourneysDb.WatchedJourney other) {
            return other.isHidden();
        }
    }

    @Keep
    public static class WatchedJourneysReceiver extends BroadcastReceiver {

        public static Intent createIntent(Context context, String auxDesc) {
            Intent intent = new Intent(context, WatchedJourneysReceiver.class);
            // An empty or null auxDesc leaves the intent without data, which the receiver treats
            // as the alarm case.
            if (!TextUtils.isEmpty(auxDesc)) {
                intent.setData(TextHelper.buildJourneyUri(auxDesc));
            }

            return intent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(WatchedJourneysDb.getLogTag(), "WatchedJourneysReceiver: onReceiver");

            CommonApplication app = CommonApplication.getInstance();

            String auxDesc = TextHelper.getDescParameter(intent.getData());
            if (!TextUtils.isEmpty(auxDesc)) {
                String descAux = auxDesc;

                // The journey may already be gone, and then the dismissal is ignored.
                WatchedJourney watchedJourney = app.getWatchedJourneysDb().findByAuxDesc(descAux);
                if (watchedJourney != null) {
                    watchedJourney = watchedJourney.cloneWtIsHidden(true);

                    List<NotifTime> list = watchedJourney.getInfo().getListOfNotifTimes(watchedJourney.getMinutesBeforeDepToAlert(), watchedJourney.getMinutesBeforeArrToAlert(), watchedJourney.isForAllDepartures(), watchedJourney.isDelayRecent() || watchedJourney.getDelayRefreshFailedCount() < 3);
                    // Once the last notification moment has passed, a dismissal also stops delay
                    // refreshing. The moment list must not be empty here.
                    if (watchedJourney.getFirstNotifInMinutes() != -1 && System.currentTimeMillis() > list.get(list.size() - 1).getTime()) {
                        watchedJourney = watchedJourney.cloneWtFirstNotifInMinutes(-1);
                    }

                    // Replacing with save true makes removeByAuxDesc run save3, and with it
                    // showNotifications.
                    app.getWatchedJourneysDb().removeByAuxDesc(descAux, true);
                    app.getWatchedJourneysDb().addItem(watchedJourney, true);
                }
            } else {
                // An alarm without a journey URI refreshes delays. That ends in save3, which
                // reposts the notifications and sets the next alarm.
                app.getWatchedJourneysDb().refreshDelays();
            }
        }
    }
}
