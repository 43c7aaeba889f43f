/*
 * Estimates the current server time without trusting the device clock. At each sync it stores the
 * server time, the monotonic elapsedRealtime and the wall clock. now() adds the elapsed ticks
 * since then to the server time, after validateSync checks that the wall clock has not jumped. The
 * three values are persisted in SharedPreferences along with a boot id. The constructor reuses
 * them only within the same boot, because elapsedRealtime restarts after a reboot. The single
 * instance is created by init and read through getInstance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServerTime {

  /**
   * True only after a restore in which all three saved values were nonzero, or after a parsed
   * server response. validateSync clears it on drift.
   */
  public boolean hasSyncedTime = false;
  public boolean syncPending = false;
  /**
   * Null until init runs, so getInstance returns null before then.
   */
  public static ServerTime instance;
  public Context context;
  public long serverTimeMillis; // server time in millis
  public long elapsedRealtimeAtSync;
  public long wallClockAtSync;
  public SharedPreferences prefs;
  public TimeSyncListener listener;

  public ServerTime(Context context) {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    this.context = context;
    String savedBootId = this.getSavedBootId();
    // Above SDK 23 the boot id is the BOOT_COUNT setting; otherwise it is the text of the boot_id
    // file. A missing setting or an unreadable file clears the cached times without storing a new
    // id.
    if (Build.VERSION.SDK_INT > 23) {
      try {
        String bootId = String.valueOf(android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT));
        Logger.logDebug("ServerTime", String.format("Checking using BOOT_COUNT: %s", new Object[]{bootId}));
        // The same boot id means the saved elapsedRealtime is still on the current clock base, so
        // the saved sync can be restored.
        if (savedBootId != null && savedBootId.equals(bootId)) {
          this.restoreSavedTime();
        } else {
          Logger.logDebug("ServerTime", "Reboot detected cleaning saved values");
          this.saveBootId(bootId);
          this.clearCachedTime();
        }
      } catch (android.provider.Settings.SettingNotFoundException e) {
        Logger.logError("ServerTime", e.toString());
        this.clearCachedTime();
      }
    } else {
      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new FileReader("proc/sys/kernel/random/boot_id"));
        StringBuilder sb = new StringBuilder();

        // Joins all lines with no separator, so a one-line file gives exactly its content.
        for (String line = ""; (line = reader.readLine()) != null; sb.append(line)) {
        }

        Logger.logDebug("ServerTime", String.format("Checking using RANDOM/BOOT_ID: %s", sb.toString()));
        if (savedBootId != null && savedBootId.equals(sb.toString())) {
          this.restoreSavedTime();
        } else {
          Logger.logDebug("ServerTime", "Reboot detected cleaning saved values");
          this.saveBootId(sb.toString());
          this.clearCachedTime();
        }
      } catch (IOException e) {
        Logger.logError("ServerTime", e.toString());
        this.clearCachedTime();
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            Logger.logError("ServerTime", e.toString());
          }
        }

      }
    }

  }

  public static ServerTime getInstance() {
    return instance;
  }

  public static void init(Context context) {
    if (instance != null) {
      // A second call throws, so only one instance ever exists.
      throw new RuntimeException("ServerTime init called more than one time!");
    } else {
      instance = new ServerTime(context);
    }
  }

  public static Date parseServerDate(String date) {
    // Locale.US lets English day and month names parse whatever the device locale is. A new format
    // is built on each call because SimpleDateFormat holds mutable parse state.
    DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    try {
      return format.parse(date);
    } catch (ParseException e) {
      return null;
    }
  }

  public void clearCachedTime() {
    // Only the three time keys are removed; the saved boot id stays.
    this.prefs.edit().remove("SHARED_PREFS_CACHED_SERVER_TIME").remove("SHARED_PREFS_CACHED_WALL_CLOCK").remove("SHARED_PREFS_CACHED_ELAPSED_REALTIME").apply();
  }

  public final String getSavedBootId() {
    return this.prefs.getString("SHARED_PREFS_BOOT_ID", "");
  }

  public final long getSavedServerTime() {
    return this.prefs.getLong("SHARED_PREFS_CACHED_SERVER_TIME", 0L);
  }

  public final long getSavedWallClock() {
    return this.prefs.getLong("SHARED_PREFS_CACHED_WALL_CLOCK", 0L);
  }

  public final long getSavedElapsedRealtime() {
    return this.prefs.getLong("SHARED_PREFS_CACHED_ELAPSED_REALTIME", 0L);
  }

  public boolean isSynced() {
    return this.hasSyncedTime;
  }

  /** Drops the synced time when the wall clock has drifted from the elapsed realtime by more than 2 seconds. */
  public final boolean validateSync() {
    if (!this.hasSyncedTime) {
      return false;
    } else {
      long realtimeTicks = android.os.SystemClock.elapsedRealtime();
      long elapsedRealtimeTicks = Math.abs(realtimeTicks - this.elapsedRealtimeAtSync);
      long nowMillis = System.currentTimeMillis();
      long newSavedClock = nowMillis - elapsedRealtimeTicks;
      long savedClockErrorDrift = Math.abs(this.wallClockAtSync - newSavedClock);
      boolean savedClockOk = savedClockErrorDrift <= 2000L;
      if (!savedClockOk) {
        this.hasSyncedTime = false;
        this.serverTimeMillis = -1L;
        this.elapsedRealtimeAtSync = -1L;
        this.wallClockAtSync = -1L;
        this.clearCachedTime();
      }

      return savedClockOk;
    }
  }

  public final void restoreSavedTime() {
    long wallClockSaved = this.getSavedWallClock();
    long serverTimeSaved = this.getSavedServerTime();
    long elapsedRealtimeSaved = this.getSavedElapsedRealtime();
    // 0 is the getLong default for a missing key, so any absent value leaves the instance
    // unsynced.
    if (wallClockSaved != 0L && serverTimeSaved != 0L && elapsedRealtimeSaved != 0L) {
      this.hasSyncedTime = true;
      this.serverTimeMillis = serverTimeSaved;
      this.wallClockAtSync = wallClockSaved;
      this.elapsedRealtimeAtSync = elapsedRealtimeSaved;
    }
  }

  public Date now() {
    // Example: server time 5,000,000 recorded at elapsed 10,000. At elapsed 70,000 this returns
    // 5,060,000. Without a valid sync it returns the device clock.
    if (this.hasSyncedTime && this.validateSync()) {
      long realtimeTicks = android.os.SystemClock.elapsedRealtime();
      long elapsedRealtimeTicks = realtimeTicks - this.elapsedRealtimeAtSync;
      long nowMillis = this.serverTimeMillis + elapsedRealtimeTicks;
      return new Date(nowMillis);
    } else {
      return new Date();
    }
  }

  public time.DateTime nowTimestamp() {
    return new time.DateTime(this.now().getTime());
  }

  /**
   * The server time as a date-time; getCalendar is another name for it.
   */
  public time.DateTimeValue nowDateTime() {
    return new time.DateTimeValue(this.now().getTime());
  }

  public time.DateTimeValue getCalendar() {
    return nowDateTime();
  }

  public void clearListener() {
    this.listener = null;
  }

  /**
   * apply() writes asynchronously, so a crash right after the call may lose the values.
   */
  public final void saveTime(long nowMillis, long wallClock, long elapsedRealtime) {
    this.prefs.edit().putLong("SHARED_PREFS_CACHED_SERVER_TIME", nowMillis).putLong("SHARED_PREFS_CACHED_WALL_CLOCK", wallClock).putLong("SHARED_PREFS_CACHED_ELAPSED_REALTIME", elapsedRealtime).apply();
  }

  public final void saveBootId(String bootId) {
    this.prefs.edit().putString("SHARED_PREFS_BOOT_ID", bootId).apply();
  }

  public void setListener(TimeSyncListener listener) {
    this.listener = listener;
  }

  public synchronized void onServerTimeReceived(p7.e response, long elapsedRealtime) {
    // An unparsable value leaves all state and the saved values unchanged.
    Date date = parseServerDate(response.getValue());
    if (date != null) {
      // The flag is cleared before the fields change and set again only after all three are
      // written. The listener is notified before the values are persisted.
      this.hasSyncedTime = false;
      Logger.logDebug("ServerTime", String.format("Server time: %s, offset: %d", date.toString(), elapsedRealtime));
      // The elapsedRealtime argument is added to the parsed server time as an offset.
      this.serverTimeMillis = date.getTime() + elapsedRealtime;
      this.elapsedRealtimeAtSync = android.os.SystemClock.elapsedRealtime();
      this.wallClockAtSync = System.currentTimeMillis();
      this.hasSyncedTime = true;
      if (this.listener != null) {
        this.listener.onTimeSynchronized();
      }

      this.saveTime(this.serverTimeMillis, this.wallClockAtSync, this.elapsedRealtimeAtSync);
    }

  }

}
