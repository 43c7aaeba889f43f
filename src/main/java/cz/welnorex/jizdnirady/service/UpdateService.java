/*
 * Runs the offline timetable data update as a foreground service: it either asks the server
 * whether a newer data file exists or downloads a file with a known hash, then hands the
 * downloaded file to the offline data engine. onStartCommand starts TASK_CHECK_UPDATES or, through
 * startDownload, TASK_DOWNLOAD_AC_FILE on the app's TaskRunner with this service as listener, and
 * onTaskCompleted handles both results, possibly chaining a check into a download. The
 * UpdateServiceParam travels with each task in its callback Bundle. The static downloadState is
 * set to downloading in onCreate and back to IDLE in onDestroy, and each change is broadcast.
 */
package cz.welnorex.jizdnirady.service;

import cz.welnorex.jizdnirady.lib.task.TaskRunner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import appsettings.AppSettings;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.SettingsActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsBase;
import cz.welnorex.jizdnirady.crws.CrwsResources;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase;

import app.util.Logger;

import java.util.Objects;

import app.util2.CalendarIntentFactory;

import util.JourneyComparator;

import apidata.ApiBroadcastReceiver;
import core.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class UpdateService extends Service implements TaskCompletionListener {
    public AppState app;
    public TaskRunner taskRunner;
    public NotificationManager notificationManager;
    /**
     * Shared by all instances and readers of the class; writes go through setDownloadState so that
     * each change is broadcast once.
     */
    public static volatile DownloadAcState downloadState;

    /**
     * Id of the ongoing notification required while running in the foreground.
     */
    private static final int NOTIFICATION_FOREGROUND = 1000;
    /**
     * Id of the "data out of date" notification posted in notify-only mode, cancelled again after
     * a successful download.
     */
    private static final int NOTIFICATION_FINISHED = 1001;

    public UpdateService() {
    }

    /**
     * The param is stored under the same extra key that onStartCommand reads back.
     */
    public static Intent createIntent(Context context, UpdateServiceParam param) {
        return (new Intent(context, UpdateService.class)).putExtra("BUNDLE_SERVICE_PARAM", param);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The service is start-only; returning null means no client can bind to it.
        return null;
    }

    @Override
    public final void onCreate() {
        Logger.debug("UpdateService", "onCreate");
        this.app = AppHolder.instance;
        this.taskRunner = this.app.getTaskRunner();
        this.notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        // A fresh DownloadAcState(true) differs from IDLE, so while the state is IDLE this
        // broadcasts that a download session has begun.
        setDownloadState(this, new DownloadAcState(true));
    }

    @Override
    public final void onDestroy() {
        Logger.debug("UpdateService", "onDestroy");
        // Cancels any check or download still registered with this listener, so no completion
        // callback reaches a destroyed service, before announcing IDLE.
        this.taskRunner.cancelTasks(this);
        setDownloadState(this, DownloadAcState.IDLE);
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        // Called by the system when the foreground service's allowed running time for its type is
        // used up; stopping here ends the service instead of letting it overrun.
        this.stopSelf();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("UpdateService", "onStartCommand");
        // Built on every start command so startForeground is always called promptly; low priority
        // with no defaults, sound or vibration keeps the ongoing notice quiet.
        Notification notification = this.createNotificationBuilder().setSmallIcon(R.drawable.ic_notification).setContentTitle(this.getString(R.string.update_service_title)).setContentText(this.getString(R.string.update_service_notification_text)).setOngoing(true).setPriority(-1).setDefaults(0).setSound(null).setVibrate(null).build();
        // From API 29 the three-argument overload declares the data-sync foreground type.
        if (Build.VERSION.SDK_INT >= 29) {
            this.startForeground(NOTIFICATION_FOREGROUND, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
        else {
            this.startForeground(NOTIFICATION_FOREGROUND, notification);
        }

        // A null intent or missing extra leaves param null, which falls through to stopSelf below.
        UpdateServiceParam param = intent != null ? (UpdateServiceParam)intent.getParcelableExtra("BUNDLE_SERVICE_PARAM") : null;
        // Ignores a new command while either task from this service is still running, without
        // stopping, so the running task still finishes and stops the service itself.
        if (this.taskRunner.getTask("TASK_CHECK_UPDATES", this) == null && this.taskRunner.getTask("TASK_DOWNLOAD_AC_FILE", this) == null) {
            if (param != null) {
                String hashToDownload = param.hash;
                // Without a current local data file there is no hash to compare or file to
                // replace, so the command is dropped and the service stops.
                CppDataFileClasses.CppDataFile cppDataFile = this.app.getOfflineDataEngine().getCurrentDataFile();
                if (cppDataFile != null) {
                    // An empty hash means "check first"; a non-empty hash skips the check and
                    // downloads that exact file.
                    if (TextUtils.isEmpty(hashToDownload)) {
                        Logger.debug("UpdateService", "onStartCommand: optHashToDownload == null -> executing check for updates...");
                        String currentHash = cppDataFile.getHash().toString();
                        CrwsResources.CrwsCheckOfflineDataUpdateParam crwsParam = new CrwsResources.CrwsCheckOfflineDataUpdateParam(currentHash);
                        // The param rides along in the task's callback Bundle so onTaskCompleted
                        // can tell manual from automatic runs.
                        Bundle callbackParcelableArg = new Bundle();
                        callbackParcelableArg.putParcelable("BUNDLE_SERVICE_PARAM", param);
                        this.taskRunner.execute("TASK_CHECK_UPDATES", crwsParam, callbackParcelableArg, true, this, null);
                        return START_NOT_STICKY;
                    }

                    Logger.debug("UpdateService", "onStartCommand: optHashToDownload: ".concat(hashToDownload).concat(" -> executing download..."));
                    this.startDownload(hashToDownload, param);
                    return START_NOT_STICKY;
                }
            }

            Logger.debug("UpdateService", "onStartCommand: can't process command; stopping service...");
            this.stopSelf();
            return START_NOT_STICKY;
        } else {
            Logger.debug("UpdateService", "onStartCommand: UpdateService is currently processing; Ignoring this start command");
            return START_NOT_STICKY;
        }
    }

    public final void startDownload(String hash, UpdateServiceParam param) {
        // The URL is the resources server base plus /data/download with the hash as query, e.g.
        // hash "abc" gives base/data/download?hash=abc; the file is written to the engine's
        // downloadDestFile path.
        Uri.Builder builder = Uri.parse(CrwsBase.CrwsParam.serverUrlResources).buildUpon();
        Uri uri = builder.appendPath("data").appendPath("download").appendQueryParameter("hash", hash).build();
        WsBase.WsFileParam fileParam = new WsBase.WsFileParam(uri.toString(), this.app.getOfflineDataEngine().downloadDestFile.getPath(), CrwsBase.CrwsParam.SERIAL_EXECUTION_KEY);
        Bundle callbackParcelableArg = new Bundle();
        callbackParcelableArg.putParcelable("BUNDLE_SERVICE_PARAM", param);
        this.taskRunner.execute("TASK_DOWNLOAD_AC_FILE", fileParam, callbackParcelableArg, true, this, null);
    }

    @Override
    public final void onTaskCompleted(String taskName, TaskResult taskResult, Bundle parcelableArg) {
        // The service stops after any result unless a download is chained from a check;
        // startDownload stays true whenever the auto-update mode is not consulted.
        boolean stopService = true;
        boolean downloadSuccessful = false;
        boolean startDownload = true;
        UpdateServiceParam param;
        if (taskName.equals("TASK_DOWNLOAD_AC_FILE")) {
            param = (UpdateServiceParam)parcelableArg.getParcelable("BUNDLE_SERVICE_PARAM");
            if (taskResult.isValidResult()) {
                Logger.debug("UpdateService", "onTaskCompleted - TASK_DOWNLOAD_AC_FILE: result is valid; calling engine.finishDownloadingAcFile()");
                WsBase.WsFileParam wsFileParam = (WsBase.WsFileParam)taskResult.getParam();

                try {
                    // The destination path comes back from the task's own WsFileParam; a
                    // TaskException here leaves downloadSuccessful false.
                    this.app.getOfflineDataEngine().finishDownloadingAcFile(wsFileParam.getFileDest());
                    downloadSuccessful = true;
                } catch (TaskErrors.TaskException e) {
                    Logger.error("UpdateService", "onTaskCompleted - TASK_DOWNLOAD_AC_FILE: engine.finishDownloadingAcFile() thrown exception", e);
                    // Error toasts are shown only when param.manual is false, here and on an
                    // invalid result below.
                    if (!param.manual) {
                        e.getTaskError().showToast(this.app);
                    }
                }

                if (downloadSuccessful) {
                    // After a successful install the out-of-date notification is stale, so it is
                    // removed and the app is told that offline data changed.
                    this.notificationManager.cancel(NOTIFICATION_FINISHED);
                    this.app.onOfflineDataUpdated();
                }
            } else {
                Logger.debug("UpdateService", "onTaskCompleted - TASK_DOWNLOAD_AC_FILE: result is NOT valid");
                if (!param.manual) {
                    taskResult.getError().showToast(this.app);
                }
            }

            // Runs on success and failure alike, clearing the stored new hash and passing whether
            // the download succeeded.
            this.app.getSettings().setNewDataHash(null, downloadSuccessful);
        } else {
            if (!taskName.equals("TASK_CHECK_UPDATES")) {
                // Only the two task names started by this service are expected here.
                throw new Exceptions.NotImplementedException();
            }
            if (taskResult.isValidResult()) {
                Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: result is valid");
                // For this task the result object itself is the check result, so it is cast rather
                // than unwrapped.
                CrwsResources.CrwsCheckOfflineDataUpdateResult crwsResult = (CrwsResources.CrwsCheckOfflineDataUpdateResult)taskResult;
                // A non-empty exception string is a server-reported failure; it is only logged and
                // the service stops.
                if (TextUtils.isEmpty(crwsResult.getException())) {
                    if (!TextUtils.isEmpty(crwsResult.getNewHash())) {
                        Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: NewHash: " + crwsResult.getNewHash());
                        AppSettings settings = app.getSettings();
                        String currentHash;
                        // The previously stored hash is read under the settings lock before being
                        // overwritten, so mode 2 can tell whether this hash was already seen.
                        synchronized (settings) {
                            currentHash = settings.newDataHash;
                        }
                        app.getSettings().setNewDataHash(crwsResult.getNewHash(), false);
                        param = (UpdateServiceParam)parcelableArg.getParcelable("BUNDLE_SERVICE_PARAM");

                        // The auto-update mode is consulted only when param.manual is true;
                        // otherwise startDownload keeps its initial true and the download starts
                        // at once.
                        if (param.manual) {
                            AppSettings modeSettings = app.getSettings();
                            int autoUpdatesMode;
                            synchronized (modeSettings) {
                                autoUpdatesMode = modeSettings.autoUpdateMode;
                            }
                            // Mode 0 downloads only on connected Wi-Fi, 1 never downloads, 2 only
                            // notifies, 3 always downloads; any other value throws.
                            switch (autoUpdatesMode) {
                                case 0: {
                                    startDownload = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                                    Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: auto updates are set to download on wifi and wifi is ".concat(startDownload ? "connected" : "not connected - stopping..."));
                                    break;
                                }
                                case 1: {
                                    startDownload = false;
                                    Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: auto updates are off - stopping...");
                                    break;
                                }
                                case 2: {
                                    // If the server's hash equals the one stored before this
                                    // check, the notification was already posted for it and is not
                                    // repeated.
                                    if (JourneyComparator.isEqual(currentHash, crwsResult.getNewHash())) {
                                        startDownload = false;
                                        Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: auto updates are set to notify only but we already new server hash - stopping...");
                                    } else {
                                        startDownload = false;
                                        Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: auto updates are set to notify only - showing notification...");
                                        // The back stack puts SettingsActivity's parents under it,
                                        // so tapping the notification opens settings with normal
                                        // Up navigation.
                                        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                                        taskStackBuilder.addParentStack(SettingsActivity.class);
                                        taskStackBuilder.addNextIntent(SettingsActivity.createIntent(this, false, false, false));
                                        // The pending-intent flags start from FLAG_UPDATE_CURRENT
                                        // and are adjusted by
                                        // CalendarIntentFactory.getPendingIntentFlags.
                                        Notification notification = createNotificationBuilder().setSmallIcon(R.drawable.stat_sys_updates_available).setTicker(getString(R.string.update_service_notify_out_of_date_ticker)).setContentTitle(getString(R.string.update_service_notify_out_of_date_title)).setContentText(getString(R.string.update_service_notify_out_of_date_subtitle)).setColor(getResources().getColor(R.color.primary_normal)).setOnlyAlertOnce(true).setWhen(System.currentTimeMillis()).setContentIntent(taskStackBuilder.getPendingIntent(0, CalendarIntentFactory.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, false))).build();
                                        this.notificationManager.notify(NOTIFICATION_FINISHED, notification);
                                    }
                                    break;
                                }
                                case 3: {
                                    Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: auto updates are set to download always");
                                    break;
                                }
                                default: {
                                    throw new Exceptions.NotImplementedException();
                                }
                            }
                        }

                        // Starting the download is the only path that keeps the service alive; the
                        // download's own completion then stops it.
                        if (startDownload) {
                            Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: executing download...");
                            startDownload(crwsResult.getNewHash(), param);
                            stopService = false;
                        }
                    } else {
                        Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: NewHash is null => we have up to date data; stopping...");
                        // An empty new hash means the local data is current, so the stored hash is
                        // cleared with true.
                        app.getSettings().setNewDataHash(null, true);
                    }
                } else {
                    Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: Exception: " + crwsResult.getException());
                    Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: stopping...");
                }
            } else {
                Logger.debug("UpdateService", "onTaskCompleted - TASK_CHECK_UPDATES: result is NOT valid");
            }
        }

        if (stopService) {
            this.stopSelf();
        }

    }

    /**
     * Called for every notification this service builds; the channel id is fixed, so each call
     * registers the same low-importance silent channel, and below API 26 the channel-less builder
     * is used.
     */
    public final NotificationCompat.Builder createNotificationBuilder() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("update_offline_data", getString(R.string.notification_channel_update_offline_data), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager)Objects.requireNonNull(this.getSystemService(NOTIFICATION_SERVICE));
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, channel.getId());
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        return builder;
    }

    static {
        downloadState = DownloadAcState.IDLE;
    }

    /**
     * String literals are interned, so every call locks the same object; the broadcast, sent with
     * executor as the Context, fires only when the new state differs by equals, so repeated
     * identical states are not rebroadcast.
     */
    public static void setDownloadState(UpdateService executor, DownloadAcState state) {
        synchronized ("UpdateService") {
            if (!JourneyComparator.isEqual(downloadState, state)) {
                downloadState = state;
                Intent intent = new Intent(ServiceBroadcasts.ACTION_DOWNLOAD_AC_STATE);
                ApiBroadcastReceiver.sendBroadcast(executor, intent.putExtra("state", state));
            }
        }

    }

    /**
     * Immutable parcelable snapshot of the download session; the boolean constructor always sets
     * both byte counters to -1, while the parcel constructor restores whatever values were
     * written.
     */
    public static class DownloadAcState extends ApiBase.ApiParcelable {
        public static final DownloadAcState IDLE = new DownloadAcState(false);
        public static final ParcelCreator CREATOR = new DownloadAcStateCreator();
        public final boolean downloading;

        public DownloadAcState(boolean downloading) {
            this.downloading = downloading;
            this.bytesDone = -1L;
            this.bytesTotal = -1L;
        }

        public final long bytesDone;

        public final long bytesTotal;

        /**
         * Compares all three fields, which is what lets setDownloadState suppress duplicate
         * broadcasts.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof DownloadAcState)) {
                return false;
            } else {
                DownloadAcState rhs = (DownloadAcState)o;
                return this.downloading == rhs.downloading && this.bytesDone == rhs.bytesDone && this.bytesTotal == rhs.bytesTotal;
            }
        }

        @Override
        public final int hashCode() {
            // Folds each long by XOR-ing its high and low halves with multiplier 29; for
            // downloading true and both counters -1, each folded long is 0, giving 17 to 494 to
            // 14326 to 415454.
            int result = 17;
            result = 29 * result + (this.downloading ? 1 : 0);
            long done = this.bytesDone;
            int doneHash = (int)(done ^ done >>> 32);
            result = 29 * result + doneHash;
            long total = this.bytesTotal;
            return 29 * result + (int)(total ^ total >>> 32);
        }

        @Override
        public final void save(ParcelWriter out, int flags) {
            out.write(this.downloading);
            out.write(this.bytesDone);
            out.write(this.bytesTotal);
        }

        public DownloadAcState(ParcelReader in) {
            this.downloading = in.readBoolean();
            this.bytesDone = in.readLong();
            this.bytesTotal = in.readLong();
        }
    }

    /**
     * Command for the service: hash selects direct download (non-empty) or an update check (empty
     * or null), and manual decides whether the auto-update mode is consulted and whether error
     * toasts are suppressed.
     */
    public static class UpdateServiceParam extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new UpdateServiceParamCreator();
        public UpdateServiceParam(String hash, boolean manual) {
            this.hash = hash;
            this.manual = manual;
        }

        public final String hash;

        public final boolean manual;

        @Override
        public final void save(ParcelWriter out, int flags) {
            out.write(this.hash);
            out.write(this.manual);
        }

        public UpdateServiceParam(ParcelReader in) {
            this.hash = in.readString();
            this.manual = in.readBoolean();
        }
    }
}
