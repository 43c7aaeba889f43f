/*
 * Keeps the app's persistent common state in one versioned file. That state covers the current and
 * recent timetable ids, a bit field of flags, the ad-free expiry, auto-update timing, the
 * signed-in profile, passengers, payment choices, server URLs and many screen settings. The
 * constructor loads the file through FileUtils with fileListener, whose reset(), read() and
 * write() define the defaults and the field order, and then hands any stored server URLs to the
 * request classes. Most setters change a field and call save(), which writes the whole state
 * again; a few change memory only and depend on a later save. Changes go out as broadcasts:
 * CombIdReceiver for a new timetable id, ActionReceiver for recent-id changes and refreshes, and
 * ChangeNotifier when isAutoUpdateAllowed flips in setLastSync. syncNames() copies the state into
 * the alias fields that the screens read.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apidata.ApiBroadcastReceiver;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import versions.ClassVersionsMap;
import collect.ImmutableList;

import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsBase;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionInfo;
import cz.welnorex.jizdnirady.db.FjParamsDb.FjParam;
import cz.welnorex.jizdnirady.esws.EswsBase;
import cz.welnorex.jizdnirady.esws.EswsPayment.EswsPaymentTypeInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs.EswsPrefsPassengerInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs.EswsPrefsPassengersInfo;
import cz.welnorex.jizdnirady.fragment.TripDetailFragment;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.utils.FileUtils;
import cz.welnorex.jizdnirady.service.PrefsManagerService;

import time.DateTime;
import time.TimeZones;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import app.util.DeviceInfo;
import app.util.Logger;
import app.util.ObjectUtils;
import app.util.TimeConstants;

/**
 * Extends settings.AppSettings and inherits from it flags, autoUpdatesMode, newDataHash,
 * passengerNameGroup, lastEmail and the other fields that read(), reset() and the settings methods
 * use without declaring them here.
 */
public class CommonDb extends settings.AppSettings {

  public static final String TAG = "CommonDb";

  // Flags are stored XOR-ed with this mask, so its bits are set by default
  private static final int DEFAULT_FLAGS = 0x3262a0;

  public final CommonApplication app;
  public final Context context;
  /**
   * Describes CommonDb.obj to FileUtils. read() gates its fields on the data version the reader
   * reports, while write() always emits the full layout, including the settings block that read()
   * accepts only above version 26.
   */
  public final FileUtils.VersionedFileFormat objectFile = new FileUtils.VersionedFileFormat(getFileOwner(), "CommonDb.obj", 27, Integer.MIN_VALUE, 26) {
    @Override
    public ClassVersionsMap createClassVersionsMap(int version) {
      // Files of data version 16 or less hold older layouts of the nested classes, so UserProfile
      // is read as class version 2 and rememberedCard comes out false. Version 15 or less
      // overrides this with UserProfile 1 and PassengerName 1, so their birthdate, e-mail and
      // phone fall back to defaults in the ParcelReader constructors.
      if (version <= 16) {
        Map<String, Integer> map = new HashMap<>();
        map.put(UserProfile.class.getName(), 2);
        if (version <= 15) {
          map.put(UserProfile.class.getName(), 1);
          map.put(PassengerName.class.getName(), 1);
        }
        return new ClassVersionsMap(map);
      }
      return new ClassVersionsMap();
    }
  };

  /**
   * Read through getRetryCount, which reports any value above 4 as 0.
   */
  public int retryCount = 0;
  /**
   * Holds hint bits. addExtraFlags only sets bits here, and isExtraFlagClear and the hint methods
   * test them. getExtraFlags and setExtraFlags work on the EXTRAFLAGS_MASK part of flags, not on
   * this field.
   */
  public int extraFlags = 0;
  /**
   * Current timetable combination id. setTtId compares it case-insensitively and broadcasts every
   * real change through CombIdReceiver.
   */
  public String ttId = "";
  public String installId = "";
  /**
   * Newest first, and at most three long whenever setRecentTtIds builds it from three or fewer new
   * ids. validateTtIds rewrites it when the data file no longer knows an id.
   */
  public ImmutableList<String> recentTtIds = ImmutableList.empty();
  public long lastAutoUpdateTime = 0;
  /**
   * End of the paid ad-free period in ms since the epoch. A value of 0, a negative value or any
   * past value makes isExpired() true.
   */
  public long expiryTime = 0;
  public int language = 0;
  public UserProfile userProfile;
  public PassengerGroup passengerGroup;
  public String savedSearch;
  public String searchTitle;
  public String serverUrl;
  public String serverUrlResources;
  public String eswsServerUrl;
  public String orderingBaseUrl;
  /**
   * Read and written through getLastSyncTime and setLastSyncTime.
   */
  public long lastTicketsRefresh;
  public int paymentStatus;
  public int ticketCountA;
  public int ticketCountB;
  public int updateFrequencyFlag;
  public int tripCount;

  /**
   * Read as getSearchMode and written by setSearchMode; reset() also restores 3.
   */
  public int themeMode = 3;
  public String ticketServer;

  /**
   * Read through getTicketProfile and getShortcutOrder, and written by setTicketProfile.
   */
  public String shortcutsCombination = "sshj";
  public boolean notificationsEnabled = true;

  public boolean tripsVisible;
  /**
   * Starts at 2 here but reset() sets it to 0. getUpdateIntervalMillis maps it to a refresh
   * period, and syncNames copies it into favRefreshInterval.
   */
  public int autoRefreshMode = 2;
  public EswsPaymentTypeInfo preferredPaymentType;
  public EswsPaymentTypeInfo defaultPaymentType;
  public EswsPaymentTypeInfo lastPaymentType;
  public boolean hasChanged;
  public long lastCleanupTime = 0;
  public int failures = 0;
  /**
   * Static, so every CommonDb instance and Passenger.fromPrefs share one cache. reset() and read()
   * replace it, and setReducId drops it.
   */
  public static PassengerTypesAndReductions passengerTypesAndReductions;
  /**
   * getFailureCount returns this counter and incrementTripCount raises it.
   */
  public int launchCount = 0;
  public UsedEmailGroup usedEmailGroup;
  /**
   * Read as getSortMode and copied by syncNames into favConnectionCount and maxResults.
   */
  public int departuresAtFavoritesCount = 2;
  public boolean autoUpdateFlag = false;
  public boolean dirtyFlag = false;
  public boolean ticketsFlag = false;
  /**
   * Ticket search date that syncPassengers compares with TimeConstants.EPOCH. resetSearch puts it
   * back to instant 0 UTC.
   */
  public DateTime lastSearchDateTime = new DateTime(0L, TimeZones.UTC);
  public boolean loggedIn;
  public boolean notifyOnChange;
  public boolean autoRefresh = true;
  public boolean ticketsSynced;
  public long lastSearchTime = 0;
  public boolean tripOptionsShown = false;

  /**
   * Read as getTripSortOrder and copied by syncNames into notificationsMode.
   */
  public int transportPreset = 0;

  /**
   * Loading runs inside the constructor, which works because objectFile and fileListener are
   * instance field initializers, and Java runs those before the constructor body whatever their
   * position in the file.
   */
  public CommonDb(CommonApplication app) {
    this.app = app;
    this.context = app.getContext();
    // Fills every persisted field through fileListener's callbacks before the URLs below are
    // applied.
    FileUtils.load(context, objectFile, fileListener);
    // URLs stored through the service menu apply from the start.
    applyServerUrls();
  }

  public final FileUtils.FileStateHandler fileListener = new FileUtils.FileStateHandler() {

    // Restores every persisted field to its default. Some defaults differ from the field
    // initializers: autoRefreshMode becomes 0 and paymentStatus and both ticket counts become -1.
    // A new install id is generated each time.
    @Override
    public void reset() {
      retryCount = 0;
      flags = DEFAULT_FLAGS;
      ttId = "";
      generateInstallId();
      recentTtIds = ImmutableList.empty();
      autoUpdatesMode = 0;
      lastAutoUpdateTime = 0;
      newDataHash = "";
      expiryTime = 0;
      userProfile = null;
      passengerTypesAndReductions = null;
      passengerGroup = null;
      passengerNameGroup = null;
      savedSearch = null;
      searchTitle = null;
      lastEmail = null;
      serverUrl = null;
      serverUrlResources = null;
      eswsServerUrl = null;
      orderingBaseUrl = null;
      lastTicketsRefresh = 0;
      paymentStatus = -1;
      ticketCountA = -1;
      ticketCountB = -1;
      language = 0;
      extraFlags = 0;
      updateFrequencyFlag = -1;
      tripCount = 0;
      usedEmailGroup = null;
      ticketsSynced = false;
      themeMode = 3;
      ticketServer = null;
      shortcutsCombination = "sshj";
      notificationsEnabled = true;
      autoRefreshMode = 0;
      preferredPaymentType = null;
      defaultPaymentType = null;
      lastPaymentType = null;
      hasChanged = false;
      lastCleanupTime = 0;
      failures = 0;
      launchCount = 0;
      tripsVisible = false;
      departuresAtFavoritesCount = 2;
      autoRefresh = true;
      autoUpdateFlag = false;
      dirtyFlag = false;
      ticketsFlag = false;
      lastSearchDateTime = new DateTime(0L, TimeZones.UTC);
      loggedIn = false;
      notifyOnChange = false;
      lastSearchTime = 0;
      tripOptionsShown = false;
      transportPreset = 0;
      // Runs before syncNames, because syncNames copies includeDelay, one of the settings restored
      // here, into delaysEnabled.
      resetSettings();
      syncNames();
    }

    @Override
    public void read(ParcelReader r) {
      // Reads fields in exactly the order write() emits them. Each block below is present only in
      // files whose data version exceeds the tested number, and fields of an absent block keep the
      // values they had before read() ran.
      retryCount = r.readInt();
      int flagsValue = r.readInt();

      flags = flagsValue ^ DEFAULT_FLAGS;

      ttId = r.readString();
      installId = r.readString();
      recentTtIds = r.readStrings();
      autoUpdatesMode = r.readInt();
      lastAutoUpdateTime = r.readLong();
      newDataHash = r.readString();
      expiryTime = r.readLong();

      // The app version code stored by the last write(), compared with the running one just below.
      int versionCode = r.readInt();
      int thisVersion = DeviceInfo.getVersionCode(context);

      // the lowest flag bit is dropped whenever the stored version code differs from the current one
      if (versionCode != thisVersion) {
          flags &= ~FLAG_AUTO_UPDATE;
      }

      // Each readOpt call here pairs with a writeOpt call at the same position in write().
      if (r.getDataVersion() > 11) {
        userProfile = (UserProfile) r.readOptObject(UserProfile.CREATOR);
        // Assigns the static cache, so loading a file also replaces the passenger types shared by
        // all instances.
        passengerTypesAndReductions = (PassengerTypesAndReductions) r.readOptObject(PassengerTypesAndReductions.CREATOR);
        passengerGroup = (PassengerGroup) r.readOptObject(PassengerGroup.CREATOR);
        passengerNameGroup = (PassengerNameGroup) r.readOptObject(PassengerNameGroup.CREATOR);
        savedSearch = r.readOptString();
        searchTitle = r.readOptString();
        lastEmail = r.readOptString();
        serverUrl = r.readOptString();
        serverUrlResources = r.readOptString();
        eswsServerUrl = r.readOptString();
        orderingBaseUrl = r.readOptString();
        lastTicketsRefresh = r.readLong();
        paymentStatus = r.readInt();
        ticketCountA = r.readInt();
        ticketCountB = r.readInt();
        language = r.readInt();
        extraFlags = r.readInt();
      }
      if (r.getDataVersion() > 12) {
        updateFrequencyFlag = r.readInt();
      }
      if (r.getDataVersion() > 13) {
        tripCount = r.readInt();
        usedEmailGroup = (UsedEmailGroup) r.readOptObject(UsedEmailGroup.CREATOR);
        ticketsSynced = r.readBoolean();
      }
      if (r.getDataVersion() > 14) {
        themeMode = r.readInt();
        ticketServer = r.readOptString();
      }
      if (r.getDataVersion() > 15) {
        shortcutsCombination = r.readOptString();
        notificationsEnabled = r.readBoolean();
      }
      if (r.getDataVersion() > 16) {
        autoRefreshMode = r.readInt();
      }
      if (r.getDataVersion() > 17) {
        preferredPaymentType = (EswsPaymentTypeInfo) r.readOptObject(EswsPaymentTypeInfo.CREATOR);
        defaultPaymentType = (EswsPaymentTypeInfo) r.readOptObject(EswsPaymentTypeInfo.CREATOR);
        lastPaymentType = (EswsPaymentTypeInfo) r.readOptObject(EswsPaymentTypeInfo.CREATOR);
      }
      if (r.getDataVersion() > 18) {
        hasChanged = r.readBoolean();
        lastCleanupTime = r.readLong();
        failures = r.readInt();
      }
      if (r.getDataVersion() > 19) {
        launchCount = r.readInt();
        tripsVisible = r.readBoolean();
      }
      if (r.getDataVersion() > 20) {
        departuresAtFavoritesCount = r.readInt();
      }
      if (r.getDataVersion() > 21) {
        autoRefresh = r.readBoolean();
      }
      if (r.getDataVersion() > 22) {
        autoUpdateFlag = r.readBoolean();
        dirtyFlag = r.readBoolean();
      }
      if (r.getDataVersion() > 23) {
        lastSearchDateTime = r.readOptDateTime();
        loggedIn = r.readBoolean();
        notifyOnChange = r.readBoolean();
        lastSearchTime = r.readLong();
        tripOptionsShown = r.readBoolean();
      }
      if (r.getDataVersion() > 24) {
        transportPreset = r.readInt();
      }
      if (r.getDataVersion() > 25) {
        ticketsFlag = r.readBoolean();
      }
      // The settings block comes last. readSettings must mirror writeSettings field by field.
      if (r.getDataVersion() > 26) {
        readSettings(r);
      }
      // Refreshes the alias fields from the values just read.
      syncNames();
    }

    @Override
    public void write(ApiDataWriter w) {
      // Emits the layout that read() expects at its newest data version. A new field must be
      // appended here and read at the end of read() under a higher data-version check, or every
      // later field shifts.
      w.write(retryCount);
      // Example: right after reset() this stores 0, and read() turns a stored 0 back into
      // DEFAULT_FLAGS.
      w.write(flags ^ DEFAULT_FLAGS);
      w.write(ttId);
      w.write(installId);
      w.writeStrings(recentTtIds);
      w.write(autoUpdatesMode);
      w.write(lastAutoUpdateTime);
      w.write(newDataHash);
      w.write(expiryTime);
      // The running version code, which read() compares with the current one on the next load.
      w.write(DeviceInfo.getVersionCode(context));
      // Nested parcelables receive the in-memory flags as the flags argument of their save().
      w.writeOpt(userProfile, flags);
      w.writeOpt(passengerTypesAndReductions, flags);
      w.writeOpt(passengerGroup, flags);
      w.writeOpt(passengerNameGroup, flags);
      w.writeOpt(savedSearch);
      w.writeOpt(searchTitle);
      w.writeOpt(lastEmail);
      w.writeOpt(serverUrl);
      w.writeOpt(serverUrlResources);
      w.writeOpt(eswsServerUrl);
      w.writeOpt(orderingBaseUrl);
      w.write(lastTicketsRefresh);
      w.write(paymentStatus);
      w.write(ticketCountA);
      w.write(ticketCountB);
      w.write(language);
      w.write(extraFlags);
      w.write(updateFrequencyFlag);
      w.write(tripCount);
      w.writeOpt(usedEmailGroup, flags);
      w.write(ticketsSynced);
      w.write(themeMode);
      w.writeOpt(ticketServer);
      w.writeOpt(shortcutsCombination);
      w.write(notificationsEnabled);
      w.write(autoRefreshMode);
      w.writeOpt(preferredPaymentType, flags);
      w.writeOpt(defaultPaymentType, flags);
      w.writeOpt(lastPaymentType, flags);
      w.write(hasChanged);
      w.write(lastCleanupTime);
      w.write(failures);
      w.write(launchCount);
      w.write(tripsVisible);
      w.write(departuresAtFavoritesCount);
      w.write(autoRefresh);
      w.write(autoUpdateFlag);
      w.write(dirtyFlag);
      w.writeOpt(lastSearchDateTime);
      w.write(loggedIn);
      w.write(notifyOnChange);
      w.write(lastSearchTime);
      w.write(tripOptionsShown);
      w.write(transportPreset);
      w.write(ticketsFlag);
      // Settings go last, matching the final check in read().
      writeSettings(w);
    }

    // The UUID's high 64 bits come from SecureRandom and its low 64 bits are the current time in
    // ms, so the last two groups of the string encode the creation time. Only reset() calls this.
    public final void generateInstallId() {
      Random random = new SecureRandom();
      UUID uuid = new UUID(random.nextLong(), System.currentTimeMillis());
      installId = uuid.toString();
    }
  };

  /**
   * Called while objectFile is initialized, before the constructor body, so an override must not
   * depend on fields the constructor sets.
   */
  public Object getFileOwner() {
    return this;
  }

  /**
   * Writes the whole state, not one field. Setters that skip this leave their change in memory
   * until some later save.
   */
  public final void save() {
    FileUtils.save(context, objectFile, fileListener);
  }

  /**
   * The test is strict: an expiry equal to the current millisecond still counts as not expired.
   */
  public synchronized boolean isExpired() {
    long currentTimeMillis = System.currentTimeMillis();
    if (expiryTime <= 0 || expiryTime < currentTimeMillis) {
      return true;
    }
    return false;
  }

  /**
   * Compares ad permission before and after the new expiry and broadcasts ChangeNotifier only if
   * it flipped. For example, moving expiryTime from a past time to a future one turns
   * isAutoUpdateAllowed from true, when consent is present, to false and sends the broadcast. An
   * equal time does nothing, not even save. activity must be non-null.
   */
  public synchronized void setLastSync(long time, BaseActivity activity) {
    if (expiryTime != time) {
      boolean b = isAutoUpdateAllowed(activity);
      expiryTime = time;
      save();

      if (b != isAutoUpdateAllowed(activity)) {
        ChangeNotifier.send(context);
      }
    }
  }

  public synchronized boolean canStartUpdate() {
    return isExpired();
  }

  public synchronized void setAutoUpdateEnabled(boolean enabled) {
    updateFlag(enabled, FLAG_AUTO_UPDATE);
  }

  public synchronized boolean isAutoUpdateEnabled() {
    return (flags & FLAG_AUTO_UPDATE) != 0;
  }

  /**
   * Bit 4 lies inside FLAGS_NOTIF_REQUIRED, so setFlags and getFlags cover it as well.
   */
  public synchronized boolean isFlag4Set() {
    return (flags & 4) != 0;
  }

  public synchronized boolean isTripOptionsShown() {
    return (flags & FLAG_TRIP_OPTIONS_SHOWN) != 0;
  }

  public synchronized void setTripOptionsFlag(boolean shown) {
    updateFlag(shown, FLAG_TRIP_OPTIONS_SHOWN);
  }

  /**
   * Saves only when the bit really changes. It is not synchronized itself; its callers
   * setAutoUpdateEnabled, setTripOptionsFlag and setPendingToken are.
   */
  public final void updateFlag(boolean enabled, int flag) {
    int newFlags = applyFlag(flags, enabled, flag);
    if (flags != newFlags) {
      flags = newFlags;
      save();
    }
  }

  /**
   * Sets or clears every bit of flag in value. Example: value 5 with flag 4 and enabled false
   * gives 1.
   */
  public static int applyFlag(int value, boolean enabled, int flag) {
    if (enabled) {
      value |= flag;
    } else {
      value &= ~flag;
    }
    return value;
  }

  /**
   * canLoadAds returns this, so ads load only after the ad-free period and only when the activity
   * reports no missing consent.
   */
  public synchronized boolean isAutoUpdateAllowed(BaseActivity activity) {
    return isExpired() && !activity.isConsentMissing();
  }

  public synchronized boolean hasFlag(int flag) {
    return ((flag & flags) != 0);
  }

  public synchronized void setFlags(int value) {
    // Only bits inside FLAGS_NOTIF_REQUIRED (0x800004, the two warnings of the settings) are taken
    // from value; all others keep their state. Example: flags 0x1 with value 0xFFFFFF gives 0x800005.
    int newFlags = (flags & ~FLAGS_NOTIF_REQUIRED) | (value & FLAGS_NOTIF_REQUIRED);
    if (flags != newFlags) {
      flags = newFlags;
      save();
    }
  }

  /**
   * Clears every bit given and saves only if at least one of them was set.
   */
  public synchronized void clearFlags(int flag) {
    int newFlags = flags & ~flag;
    if (flags != newFlags) {
      flags = newFlags;
      save();
    }
  }

  public synchronized int getNotificationFlag() {
    return flags & FLAG_NOTIFICATIONS;
  }

  /**
   * Copies only the FLAG_NOTIFICATIONS bit from value. The walking-default methods further down
   * read the same bit and report true while it is clear.
   */
  public synchronized void setNotificationFlags(int value) {
    int newFlags = (flags & ~FLAG_NOTIFICATIONS) | (value & FLAG_NOTIFICATIONS);
    if (flags != newFlags) {
      flags = newFlags;
      save();
    }
  }

  public synchronized String getTtId() {
    return ttId;
  }

  /**
   * A case-insensitive match with the current id returns at once, with no broadcast and no save.
   * Only type 4 updates the recent list, putting the new id first unless it already heads the
   * list. Example: recents A, B, C and new id D of type 4 give D, A, B.
   */
  public synchronized void setTtId(String ttId, int type) {
    if (ObjectUtils.equalsIgnoreCaseNullSafe(this.ttId, ttId)) {
      return;
    }
    this.ttId = ttId;
    // A fresh ArrayList is built because setRecentTtIds appends to the list it receives.
    if (type == 4 && (recentTtIds.size() == 0 || !ObjectUtils.equalsIgnoreCaseNullSafe(recentTtIds.get(0), ttId))) {
      List<String> list = new ArrayList<>();
      list.add(ttId);
      setRecentTtIds(list);
    }
    CombIdReceiver.send(context, ttId);
    save();
  }

  /**
   * The stored count is not changed, so a stored 5 reads as 0 until setRecentTtIds is replaced by
   * setRetryCount writing a new value.
   */
  public synchronized int getRetryCount() {
    if (retryCount > 4) {
      return 0;
    }
    return retryCount;
  }

  public synchronized void setRetryCount(int value) {
    if (retryCount != value) {
      retryCount = value;
      save();
    }
  }

  public synchronized String getInstallId() {
    return installId;
  }

  /**
   * Appends old ids after the given ones while the list holds fewer than three, skipping exact,
   * case-sensitive duplicates, so newIds must be mutable. A list that already holds three or more
   * entries gets none of the old ids and is not shortened. Only ActionReceiver is sent; the caller
   * must save.
   */
  public synchronized void setRecentTtIds(List<String> newIds) {
    for (String id : recentTtIds) {
      if (newIds.size() < 3 && !newIds.contains(id)) {
        newIds.add(id);
      }
    }
    recentTtIds = ImmutableList.of(newIds);
    ActionReceiver.send(context);
    // save() is left to the caller
  }

  public synchronized ImmutableList<String> getRecentTtIds() {
    return recentTtIds;
  }

  public synchronized int getAutoUpdatesMode() {
    return autoUpdatesMode;
  }

  /**
   * syncNames copies the new mode into the inherited autoUpdateMode alias before saving.
   */
  public synchronized void setAutoUpdatesMode(int value) {
    if (autoUpdatesMode != value) {
      autoUpdatesMode = value;
      syncNames();
      save();
    }
  }

  public boolean isAutoUpdateFlag() {
    return autoUpdateFlag;
  }

  /**
   * 30 minutes in ms (1,800,000): the auto-update gap used when neither automatic mode nor
   * FLAG_SEARCH applies.
   */
  private static final int FLAG_AUTO_UPDATE_AND_ANOTHER_THREE_FLAG_INTERVALS = 60 * 1000 * 30;

  /**
   * Three days in ms (259,200,000), which still fits in an int.
   */
  private static final int MILITIME_TRI_DNI = 60 * 1000 * 60 * 24 * 3;
  /**
   * A bit of flags, separate from the tripOptionsShown field that setTripOptionsShown writes.
   */
  private static final int FLAG_TRIP_OPTIONS_SHOWN = 16;

  public synchronized boolean isSearchFlagSet() {
    return (flags & FLAG_SEARCH) != 0;
  }

  /**
   * Manual mode never allows a start. Otherwise the minimum gap is three days in automatic mode or
   * while FLAG_SEARCH is set, and 30 minutes in any other case. Math.abs means a clock moved back
   * by more than the gap also allows a start. Example: mode 0, flag clear and the last update 10
   * minutes ago give 600 s < 1800 s, so false.
   */
  public synchronized boolean canStartAutoUpdatesNow() {
    if (autoUpdatesMode == UPDATES_MODE_MANUAL) {
      Logger.logDebug(TAG, "canStartAutoUpdatesNow returns false - autoUpdatesMode == AUTO_UPDATES_OFF");
      return false;
    }
    long interval = (autoUpdatesMode == UPDATES_MODE_AUTOMATIC || isSearchFlagSet()) ? MILITIME_TRI_DNI : FLAG_AUTO_UPDATE_AND_ANOTHER_THREE_FLAG_INTERVALS;
    long currInterval = Math.abs(System.currentTimeMillis() - lastAutoUpdateTime);
    boolean result = currInterval >= interval;
    Logger.logDebug(TAG, "canStartAutoUpdatesNow returns " + result + " - interval == " + (interval / 1000) + "s, currInterval = " + (currInterval / 1000) + "s");
    return result;
  }

  /**
   * Always stamps lastAutoUpdateTime and sets FLAG_SEARCH to emptyToken, so a true value stretches
   * the next auto-update gap to three days. A true emptyToken clears the hash. Otherwise a
   * non-empty token replaces it, and an empty or null token keeps the old one.
   */
  public synchronized void setPendingToken(boolean emptyToken, String token) {
    updateFlag(emptyToken, FLAG_SEARCH);
    lastAutoUpdateTime = System.currentTimeMillis();
    if (emptyToken) {
      newDataHash = "";
    } else if (!TextUtils.isEmpty(token)) {
      newDataHash = token;
    }
    save();
  }

  public synchronized String getPendingToken() {
    return newDataHash;
  }

  /**
   * When the list is already empty there is no broadcast and no save.
   */
  public synchronized void clearRecentTtIds() {
    if (recentTtIds.size() > 0) {
      recentTtIds = ImmutableList.empty();
      ActionReceiver.send(context);
      save();
    }
  }

  // Replaces recent and current timetable ids that the data file no longer knows by the ids they were transferred to
  public void validateTtIds() {
    CppDataFileClasses.CppDataFile file = app.getCppDataManager().getDataFile();
    // Without a loaded data file the ids stay as they are.
    if (file != null) {
      List<String> list = new ArrayList<>();
      Iterator iterator = recentTtIds.iterator();
      while (iterator.hasNext()) {
        String id = (String) iterator.next();
        // A recent id the file lacks is replaced by the first entry, in map iteration order, whose
        // transfer-from id matches it ignoring case. With no such entry the id is dropped, so the
        // list can shrink.
        if (file.getTtInfo(id) == null) {
          Iterator entryIterator = file.getMapTtInfos().entrySet().iterator();
          while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            if (id.equalsIgnoreCase(((CppDataFileClasses.CppTtInfo) entry.getValue()).getTransferFromId())) {
              list.add(((CppDataFileClasses.CppTtInfo) entry.getValue()).getId());
              break;
            }
          }
          continue;
        }
        list.add(id);
      }
      // The rewritten list is neither broadcast nor saved here. The setTtId calls below save the
      // whole state unless the id is unchanged ignoring case.
      recentTtIds = ImmutableList.of(list);
      CppDataFileClasses.CppTtInfo ttInfo = file.getTtInfo(ttId);
      if (ttInfo == null) {
        Iterator entryIterator = file.getMapTtInfos().entrySet().iterator();
        CppDataFileClasses.CppTtInfo transferredInfo;
        while (true) {
          if (!entryIterator.hasNext()) {
            transferredInfo = null;
            break;
          }
          Map.Entry entry = (Map.Entry) entryIterator.next();
          if (ttId.equalsIgnoreCase(((CppDataFileClasses.CppTtInfo) entry.getValue()).getTransferFromId())) {
            transferredInfo = (CppDataFileClasses.CppTtInfo) entry.getValue();
            break;
          }
        }
        if (transferredInfo == null) {
          // With neither a known nor a transferred id, the file's first timetable is chosen, so
          // getTtInfos() is expected to hold at least one entry.
          CppDataFileClasses.CppTtInfo firstInfo = file.getTtInfos().get(0);
          // Goes through the application's CommonDb rather than through this instance.
          app.getCommonDb().setTtId(firstInfo.getId(), firstInfo.getType());
          return;
        }
        app.getCommonDb().setTtId(transferredInfo.getId(), transferredInfo.getType());
        return;
      }
      // Passing the file's own id and type lets a type-4 timetable reach the recent list. The call
      // is a no-op when that id equals the current one ignoring case.
      app.getCommonDb().setTtId(ttInfo.getId(), ttInfo.getType());
    }
  }

  /**
   * Pushes stored overrides into the static request params. A null or empty URL leaves a param as
   * it is, but ticketServer is handed over whenever it is non-null, even when empty. The URL
   * setters only store and save, so a change takes effect once this runs again, as saveServerUrls
   * does.
   */
  public void applyServerUrls() {
    if (serverUrl != null && serverUrl.length() != 0) {
      CrwsBase.CrwsParam.setServerUrl(serverUrl);
    }
    if (serverUrlResources != null && serverUrlResources.length() != 0) {
      CrwsBase.CrwsParam.setServerUrlResources(serverUrlResources);
    }
    if (eswsServerUrl != null && eswsServerUrl.length() != 0) {
      EswsBase.EswsParam.setServerUrl(eswsServerUrl);
    }
    if (orderingBaseUrl != null && orderingBaseUrl.length() != 0) {
      TripDetailFragment.OrderingParam.setBaseUrl(orderingBaseUrl);
    }
    if (ticketServer != null) {
      CrwsBase.CrwsParam.setTicketServer(ticketServer);
    }
  }

  public int getUpdateMode() {
    return autoRefreshMode;
  }

  public synchronized void setUpdateMode(int value) {
    if (autoRefreshMode != value) {
      autoRefreshMode = value;
      syncNames();
      save();
    }
  }

  /**
   * autoRefreshMode 1 gives 60 s and 3 gives 5 min. Anything else, including the reset value 0, gives 2
   * min.
   */
  public long getUpdateIntervalMillis() {
    if (autoRefreshMode == 1) {
      return 60000L;
    }
    if (autoRefreshMode == 3) {
      return 300000L;
    }
    return 120000L;
  }

  public int getSearchMode() {
    return themeMode;
  }

  public synchronized void setSearchMode(int value) {
    if (themeMode != value) {
      themeMode = value;
      save();
    }
  }

  /**
   * 0 means no cleanup yet, so a cleanup is due at once. Otherwise it is due once more than 14
   * days (1,209,600,000 ms) have passed since touchCleanupTime.
   */
  public boolean isCleanupDue() {
    return lastCleanupTime == 0 || System.currentTimeMillis() - lastCleanupTime > 14 * MS_PER_DAY;
  }

  public synchronized void touchCleanupTime() {
    lastCleanupTime = System.currentTimeMillis();
    save();
  }

  public int getSortMode() {
    return departuresAtFavoritesCount;
  }

  /**
   * syncNames also refreshes favConnectionCount and maxResults.
   */
  public synchronized void setSortMode(int departuresAtFavoritesCount) {
    if (this.departuresAtFavoritesCount != departuresAtFavoritesCount) {
      this.departuresAtFavoritesCount = departuresAtFavoritesCount;
      syncNames();
      save();
    }
  }

  /**
   * Returns ticketsSynced, which setTickets sets without saving.
   */
  public boolean isDirty() {
    return ticketsSynced;
  }

  /**
   * Returns lastEmail, the value setEmail stores.
   */
  public String getTtIdCopy() {
    return lastEmail;
  }

  public void setServerUrl(String url) {
    this.serverUrl = url;
    save();
  }

  public void setServerUrlResources(String url) {
    this.serverUrlResources = url;
    save();
  }

  public void setOrderingBaseUrl(String url) {
    this.orderingBaseUrl = url;
    save();
  }

  public void setEswsServerUrl(String url) {
    this.eswsServerUrl = url;
    save();
  }

  public void resetFailureCount() {
    failures = 0;
    save();
  }

  /**
   * Stores -1, so a following incrementFailures gives 0, not 1.
   */
  public void markFailuresUnknown() {
    failures = -1;
    save();
  }

  public void incrementFailures() {
    failures++;
    save();
  }

  public int getFailures() {
    return failures;
  }

  public void incrementFoundTrips() {
    tripCount++;
    save();
  }

  /**
   * Sets the ticket search date to instant 0 UTC and saves it.
   */
  public void resetSearch() {
    setTicketSearchDate(new DateTime(0L, TimeZones.UTC));
  }

  public boolean isDirtyFlag() {
    return dirtyFlag;
  }

  public void setDirtyFlag(boolean dirtyFlag) {
    this.dirtyFlag = dirtyFlag;
    save();
  }

  /**
   * Returns the tripOptionsShown field, which setLoggedIn(true) clears.
   */
  public boolean isAutoRefresh() {
    return tripOptionsShown;
  }

  public boolean isTripsVisible() {
    return tripsVisible;
  }

  public boolean isLoggedInWithProfile() {
    return loggedIn && userProfile != null;
  }

  /**
   * Memory only; the value is written with the next save().
   */
  public void setTripsVisible(boolean tripsVisible) {
    this.tripsVisible = tripsVisible;
  }

  /**
   * Returns only the FLAGS_NOTIF_REQUIRED bits; for example, flags 0x800005 give 0x800004.
   */
  public synchronized int getFlags() {
    return flags & FLAGS_NOTIF_REQUIRED;
  }

  public synchronized boolean isFlagCleared(int flag) {
    return (flag & flags) == 0;
  }

  public synchronized boolean isFlagNotSet(int flag) {
    return (flag & flags) == 0;
  }

  public synchronized boolean isFlag40000Clear() {
    return (flags & FLAG_SAFE_MODE) == 0;
  }

  /**
   * Sets or clears FLAG_SAFE_MODE (1 << 18) and saves only on a change. isFlag40000Clear reads
   * this bit.
   */
  public synchronized void setFlag40000(boolean enabled) {
    int oldFlags = flags;
    flags = (flags & ~FLAG_SAFE_MODE) | (enabled ? FLAG_SAFE_MODE : 0);
    if (oldFlags != flags) {
      save();
    }
  }

  /**
   * PASSENGER_SYNC_FLAG is 1 << 20. It is clear while preference syncing is on; see
   * setMergePrefsAfterLogin.
   */
  public synchronized boolean isFlag100000Clear() {
    return (flags & PASSENGER_SYNC_FLAG) == 0;
  }

  // The bit is stored inverted: it is set when enabled is false
  public synchronized void setFlagBit65536(boolean enabled) {
    int oldFlags = flags;
    flags = (flags & ~PASSENGER_SYNC_FLAG_PENDING) | (enabled ? 0 : PASSENGER_SYNC_FLAG_PENDING);
    if (oldFlags != flags) {
      save();
    }
  }

  /**
   * Reads the bit that setFlagBit65536 writes inverted, so this is true after
   * setFlagBit65536(true).
   */
  public synchronized boolean isFlag10000Clear() {
    return (flags & PASSENGER_SYNC_FLAG_PENDING) == 0;
  }

  /**
   * Masks flags with EXTRAFLAGS_MASK; it does not read the extraFlags field.
   */
  public synchronized int getExtraFlags() {
    return flags & EXTRAFLAGS_MASK;
  }

  public synchronized boolean isExtraFlagClear(int flag) {
    return (flag & extraFlags) == 0;
  }

  /**
   * Only ever sets bits of the extraFlags field. Only reset() and read() clear them.
   */
  public synchronized void addExtraFlags(int flags) {
    int oldFlags = extraFlags;
    extraFlags |= flags;
    if (oldFlags != extraFlags) {
      save();
    }
  }

  /**
   * Replaces the EXTRAFLAGS_MASK bits of flags with those of value and keeps all other bits.
   */
  public synchronized void setExtraFlags(int value) {
    int oldFlags = flags;
    int newFlags = (flags & ~EXTRAFLAGS_MASK) | (value & EXTRAFLAGS_MASK);
    if (oldFlags != newFlags) {
      flags = newFlags;
      save();
    }
  }

  /**
   * The parameter shadows the field, hence this.flags. Bits are only added here.
   */
  public synchronized void addFlags(int flags) {
    int oldFlags = this.flags;
    this.flags |= flags;
    if (oldFlags != this.flags) {
      save();
    }
  }

  public synchronized void setTripOptionsShown(boolean tripOptionsShown) {
    this.tripOptionsShown = tripOptionsShown;
    save();
  }

  public synchronized void setLastPaymentType(EswsPaymentTypeInfo lastPaymentTypeInfo) {
    lastPaymentType = lastPaymentTypeInfo;
    save();
  }

  /**
   * Pairs of accessors: preferredPaymentType goes with setSelectedPaymentType, defaultPaymentType
   * with setSavedPaymentType and getSavedPaymentType, and lastPaymentType with setLastPaymentType
   * and getSelectedPayment.
   */
  public EswsPaymentTypeInfo getSelectedPaymentType() {
    return preferredPaymentType;
  }

  public synchronized void setSelectedPaymentType(EswsPaymentTypeInfo preferredPaymentType) {
    this.preferredPaymentType = preferredPaymentType;
    save();
  }

  public synchronized void setSavedPaymentType(EswsPaymentTypeInfo defaultPaymentType) {
    this.defaultPaymentType = defaultPaymentType;
    save();
  }

  public EswsPaymentTypeInfo getSelectedPayment() {
    return lastPaymentType;
  }

  /**
   * Memory only; clearPendingChange resets the value and saves.
   */
  public void setHasChanged(boolean hasChanged) {
    this.hasChanged = hasChanged;
  }

  public void setNotifyOnChange(boolean notifyOnChange) {
    this.notifyOnChange = notifyOnChange;
    save();
  }

  public long getLastSyncTime() {
    return lastTicketsRefresh;
  }

  public void setLastSyncTime(long value) {
    lastTicketsRefresh = value;
    save();
  }

  public void setTicketsFlag(boolean ticketsFlag) {
    this.ticketsFlag = ticketsFlag;
    save();
  }

  /**
   * Memory only; isDirty reads the value back.
   */
  public void setTickets(boolean dirty) {
    ticketsSynced = dirty;
  }

  public void setSearchTitle(String searchTitle) {
    this.searchTitle = searchTitle;
    save();
  }

  public void setSavedSearch(String savedSearch) {
    this.savedSearch = savedSearch;
    save();
  }

  public void setEmail(String email) {
    this.lastEmail = email;
    save();
  }

  /**
   * Memory only; the value is stored by the next save().
   */
  public void setUpdateFrequencyFlag(int status) {
    this.updateFrequencyFlag = status;
  }

  public int getUpdateFrequencyFlag() {
    return updateFrequencyFlag;
  }

  public void setTicketServer(String ticketServer) {
    this.ticketServer = ticketServer;
    save();
  }

  public void setTicketProfile(String shortcutsCombination) {
    this.shortcutsCombination = shortcutsCombination;
    save();
  }

  /**
   * Stores the first argument in paymentStatus and the second in ticketCountA. getTicketCountA and
   * getTicketCountB read them back in that order.
   */
  public void setTripCounts(int tripCountA, int tripCountB) {
    paymentStatus = tripCountA;
    ticketCountA = tripCountB;
    save();
  }

  /**
   * Stores ticketCountB without saving.
   */
  public void setTripCountB(int tripCountB) {
    ticketCountB = tripCountB;
  }

  /**
   * Replaces the group and its alias. When sendPassengers is true and both a logged-in profile and
   * a non-null context are present, it sets the search date to new DateTime() plus five minutes,
   * which saves once. It then starts PrefsManagerService with the passengers before the final
   * save; passengerGroup must be non-null in that case.
   */
  public synchronized void setPassengerGroup(Context context, PassengerGroup passengerGroup, boolean sendPassengers) {
    this.passengerGroup = passengerGroup;
    syncNames();
    if (sendPassengers && isLoggedInWithProfile() && context != null) {
      setTicketSearchDate(new DateTime().addMinutes(5));
      sendPassengersToService(context);
    }
    save();
  }

  public synchronized void setPassengerNameGroup(PassengerNameGroup passengerNameGroup) {
    this.passengerNameGroup = passengerNameGroup;
    save();
  }

  /**
   * Converts each preference entry with Passenger.fromPrefs, which needs the static passenger-type
   * cache to be set. The new group is stored without being sent back to the service.
   */
  public void setPassengers(ImmutableList<EswsPrefsPassengerInfo> prefsPassengerInfos) {
    ImmutableList.Builder builder = new ImmutableList.Builder();
    Iterator iterator = prefsPassengerInfos.iterator();
    while (iterator.hasNext()) {
      EswsPrefsPassengerInfo info = (EswsPrefsPassengerInfo) iterator.next();
      builder.add(Passenger.fromPrefs(info));
    }
    setPassengerGroup(null, new PassengerGroup(builder.build()), false);
  }

  /**
   * While the search date is after EPOCH, passenger counts decide. More remote passengers, or a
   * remote list against no local group, replace the local group, and more local passengers are
   * sent to the service. Otherwise a non-empty remote list wins only if its timestamp is before
   * the search date. Returns true only on replacement. Example: 2 local and 3 remote replace the
   * group and return true.
   */
  public boolean syncPassengers(Context context, EswsPrefsPassengersInfo prefsPassengersInfo) {
    boolean result = false;
    ImmutableList<EswsPrefsPassengerInfo> prefsPassengers = prefsPassengersInfo.getPassengers();

    boolean sendToESWS = false;
    if (lastSearchDateTime.isAfter(TimeConstants.EPOCH)) {
      if (passengerGroup != null && prefsPassengers.size() > passengerGroup.getPassengers().size() ||
          passengerGroup == null && !prefsPassengers.isEmpty()) {
        setPassengers(prefsPassengers);
        result = true;
      } else {
        if (passengerGroup != null && passengerGroup.getPassengers().size() > prefsPassengers.size()) {
          sendToESWS = true;
        }
      }
    } else {
      if (prefsPassengersInfo.getTimestamp().isBefore(lastSearchDateTime) && !prefsPassengers.isEmpty()) {
        setPassengers(prefsPassengers);
        result = true;
      }
    }

    if (sendToESWS) {
      sendPassengersToService(context);
    }

    return result;
  }

  /**
   * Builds the intent on the application context but starts the service through the context
   * argument. passengerGroup must be non-null.
   */
  public void sendPassengersToService(Context context) {
    Intent intent = new Intent(app.getContext(), PrefsManagerService.class);
    // putParcelableArrayListExtra takes an ArrayList, hence the ArrayList built here.
    intent.putParcelableArrayListExtra("prefsPassengers", new ArrayList<>(passengerGroup.getPassengers()));
    PrefsManagerService.startServiceSafely(context, intent, TAG, "sendPassengersToESWS");
  }

  public void setTicketSearchDate(DateTime dateTime) {
    lastSearchDateTime = dateTime;
    save();
  }

  /**
   * Always creates a new UserProfile, so syncNames is needed to point the aliases at it.
   */
  public synchronized void setUserProfile(String id, int type, String email, String name, String surname, String phone, String lastLogin, DateTime birthdate, boolean rememberCard) {
    this.userProfile = new UserProfile(id, type, email, name, surname, phone, lastLogin, birthdate, rememberCard);
    syncNames();
    save();
  }

  /**
   * Both branches clear lastSearchTime, which makes isSearchRefreshDue true. Logging out also
   * resets the search date to instant 0; logging in clears tripOptionsShown. The helpers save, and
   * the final save writes the state again.
   */
  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
    clearLastSearchTime();
    if (!loggedIn) {
      resetSearch();
    } else {
      setTripOptionsShown(false);
    }
    save();
  }

  /**
   * userProfile must be non-null. The aliases refer to the same object, so syncNames is not
   * needed.
   */
  public synchronized void setProfileId(String id) {
    userProfile.setId(id);
    save();
  }

  /**
   * The value is kept in the language field. Passing the current value does nothing.
   */
  public synchronized void setReducId(int value) {
    if (language != value) {
      language = value;
      // Any change of language drops the cached passenger types, and the save below stores them as
      // absent.
      clearSharedPassengerTypes();
      save();
    }
  }

  public synchronized void setUsedEmailGroup(UsedEmailGroup usedEmailGroup1) {
    usedEmailGroup = usedEmailGroup1;
    save();
  }

  public EswsPaymentTypeInfo getSavedPaymentType() {
    return defaultPaymentType;
  }

  public boolean isAutoRefreshOn() {
    return autoRefresh;
  }

  public boolean isNotificationsEnabled() {
    return notificationsEnabled;
  }

  public void setNotificationsEnabled(boolean notificationsEnabled) {
    this.notificationsEnabled = notificationsEnabled;
    save();
  }

  public boolean isNotifyOnChange() {
    return notifyOnChange;
  }

  public boolean isTicketsFlag() {
    return ticketsFlag;
  }

  public boolean isTicketsSynced() {
    return tripsVisible;
  }

  public void setAutoUpdateFlag(boolean autoUpdateFlag) {
    this.autoUpdateFlag = autoUpdateFlag;
    save();
  }

  /**
   * passengerNameGroup must be non-null; getPassengers creates it when it is missing.
   */
  public void clearPassengerNames() {
    passengerNameGroup.clear();
    save();
  }

  public synchronized void setLastSearchTime() {
    lastSearchTime = System.currentTimeMillis();
    save();
  }

  /**
   * Due when lastSearchTime is 0 or more than 3 minutes (180,000 ms) old.
   */
  public boolean isSearchRefreshDue() {
    return lastSearchTime == 0 || System.currentTimeMillis() - lastSearchTime > 180000L;
  }

  /**
   * Memory only; isAutoRefreshOn reads the value.
   */
  public void setAutoRefreshFlag(boolean autoRefreshFlag) {
    this.autoRefresh = autoRefreshFlag;
  }

  public synchronized void clearLastSearchTime() {
    lastSearchTime = 0;
  }

  /**
   * The product 86,400,000 is computed in int, where it fits, before it is widened to long.
   */
  private static final long MS_PER_DAY = 24 * 60 * 60 * 1000;

  /**
   * Values of autoUpdatesMode that canStartAutoUpdatesNow tests. Any other value, such as the
   * reset value 0, uses the 30-minute gap unless FLAG_SEARCH is set.
   */
  private static final int UPDATES_MODE_MANUAL = 1;
  private static final int UPDATES_MODE_AUTOMATIC = 2;
  private static final int FLAG_SEARCH = 8;
  private static final int FLAG_SAFE_MODE = 1 << 18;
  private static final int PASSENGER_SYNC_FLAG = 1 << 20;
  private static final int PASSENGER_SYNC_FLAG_PENDING = 1 << 16;

  private static final int FLAGS_NOTIF_REQUIRED = 0x800004;
  private static final int EXTRAFLAGS_MASK = 0x2a7fe0;
  private static final int FLAG_AUTO_UPDATE = 1;

  /**
   * Lies outside FLAGS_NOTIF_REQUIRED and EXTRAFLAGS_MASK handling. getNotificationFlag and the
   * walking-default methods read it.
   */
  private static final int FLAG_NOTIFICATIONS = 0x400000;

  /**
   * Leaves loggedIn untouched, so isLoggedInWithProfile turns false while loggedIn may still be
   * true. logout() clears both.
   */
  public synchronized void clearUserProfile() {
    userProfile = null;
    syncNames();
    save();
  }

  public UserProfile getProfile() {
    return userProfile;
  }

  public String getSavedSearch() {
    return savedSearch;
  }

  public int getReducId() {
    return language;
  }

  public void clearSharedPassengerTypes() {
    passengerTypesAndReductions = null;
  }

  /**
   * Creates and saves an empty name group on first use, so that first call writes the file.
   */
  public PassengerNameGroup getPassengers() {
    if (passengerNameGroup == null) {
      setPassengerNameGroup(new PassengerNameGroup(ImmutableList.empty()));
    }
    return passengerNameGroup;
  }

  public String getSearchTitle() {
    return searchTitle;
  }

  /**
   * Creates and saves an empty e-mail group on first use.
   */
  public UsedEmailGroup getUsedEmailGroup() {
    if (usedEmailGroup == null) {
      setUsedEmailGroup(new UsedEmailGroup(ImmutableList.empty()));
    }
    return usedEmailGroup;
  }

  /**
   * When nothing is cached, returns a new empty object that is not stored, so callers can test
   * isEmpty() instead of null.
   */
  public PassengerTypesAndReductions getSharedPassengerTypes() {
    if (passengerTypesAndReductions == null) {
      return new PassengerTypesAndReductions();
    }
    return passengerTypesAndReductions;
  }

  /**
   * Replaces the static cache that Passenger.fromPrefs reads and saves it with the rest of the
   * state.
   */
  public synchronized void setPassengerTypesAndReductions(ImmutableList<PassengerType> passengerTypes, ImmutableList<PassengerReduction> reductions, long timestamp, int defaultPassengerId, int maxPassengers) {
    passengerTypesAndReductions = new PassengerTypesAndReductions(passengerTypes, reductions, timestamp, defaultPassengerId, maxPassengers);
    save();
  }

  public PassengerGroup getPassengerGroup() {
    return passengerGroup;
  }

  public int getTripSortOrder() {
    return transportPreset;
  }

  /**
   * Also refreshes the notificationsMode alias.
   */
  public void setTripSortOrder(int transportPreset) {
    this.transportPreset = transportPreset;
    syncNames();
    save();
  }

  public int getFailureCount() {
    return launchCount;
  }

  public void incrementTripCount() {
    int oldCount = launchCount;
    launchCount = oldCount + 1;
    save();
  }

  /**
   * incrementFoundTrips raises this counter.
   */
  public int getTripCount() {
    return tripCount;
  }

  public int getTicketCountA() {
    return paymentStatus;
  }

  public int getTicketCountB() {
    return ticketCountA;
  }

  public String getTicketProfile() {
    return shortcutsCombination;
  }

  public String getTicketServer() {
    return ticketServer;
  }

  // ---------------------------------------------------------------------------------------------
  // The settings under the names the screens use. Each reads or writes the state above; the few
  // values that have no place above are kept in the fields below and stored from data version 27.

  /** The signed-in customer (userProfile) and the passengers (passengerGroup) under the names the screens read. */
  public UserProfile account, loginData, user, syncAccount;
  public PassengerGroup passengers;
  /** transportPreset under the name the search screen reads. */
  public int notificationsMode;
  /** departuresAtFavoritesCount, includeDelay and autoRefreshMode under the names the result lists read. */
  public int favConnectionCount, maxResults, favRefreshInterval;
  public boolean delaysEnabled;

  /** How the regional tickets region is chosen: 1 by hand, otherwise by location. */
  public int regionSelectionMode = 0, regionalRegionMode = 0;
  /**
   * Neither the settings block nor reset() touches this field, so it is never stored.
   */
  public int pendingPayments = 0;

  /** Consent form states, as bits of consentState. */
  public static final int CONSENT_SKIPPED = 1;
  public static final int CONSENT_COMPLETED = 2;
  public static final int CONSENT_UNAVAILABLE = 4;

  /**
   * The onConsent methods only add bits. Only resetSettings() and readSettings() replace the
   * value.
   */
  public int consentState = 0;
  public boolean includeDelay = true;
  public boolean dukScreenshotsAllowed = false;
  public boolean bannerHidden = false;
  public boolean analyticsMessageShown = false;
  public boolean batteryDialogShown = false;
  public boolean billingChecked = false;
  /**
   * Set by setLastEmail, which leaves the inherited lastEmail unchanged.
   */
  public String selectedEmail;

  /** Delays are always shown; includeDelay decides whether times move by them. */
  public final boolean showDelays = true, showDelayIndicator = true;
  /** Last login e-mail, as the logout screen leaves it. */
  public String lastMail;

  /**
   * Object aliases share the same instance, but the int and boolean aliases are copies, so writing
   * to an alias changes neither the source nor the file. Call this after replacing userProfile or
   * passengerGroup, or after changing transportPreset, departuresAtFavoritesCount,
   * autoRefreshMode, includeDelay or autoUpdatesMode.
   */
  public final void syncNames() {
    account = loginData = user = syncAccount = userProfile;
    passengers = passengerGroup;
    notificationsMode = transportPreset;
    favConnectionCount = maxResults = departuresAtFavoritesCount;
    favRefreshInterval = autoRefreshMode;
    delaysEnabled = includeDelay;
    autoUpdateMode = autoUpdatesMode;
  }

  /**
   * extLoginInfo must already exist, because only its data is cleared here.
   */
  public final void resetSettings() {
    consentState = 0;
    includeDelay = true;
    dukScreenshotsAllowed = false;
    bannerHidden = false;
    analyticsMessageShown = false;
    batteryDialogShown = false;
    billingChecked = false;
    regionSelectionHintShown = false;
    regionSelectionMode = regionalRegionMode = 0;
    selectedEmail = null;
    searchCount = 0;
    nudgeSearchCount = 0;
    basketId = null;
    addWatchedJourneyDeparture = addWatchedJourneyArrival = addWatchedJourneyShowNow = -1;
    extLoginInfo.data = null;
  }

  /**
   * Order must match writeSettings exactly. One stored int fills both region modes.
   */
  public final void readSettings(ParcelReader r) {
    consentState = r.readInt();
    includeDelay = r.readBoolean();
    dukScreenshotsAllowed = r.readBoolean();
    bannerHidden = r.readBoolean();
    analyticsMessageShown = r.readBoolean();
    batteryDialogShown = r.readBoolean();
    billingChecked = r.readBoolean();
    regionSelectionHintShown = r.readBoolean();
    regionSelectionMode = regionalRegionMode = r.readInt();
    selectedEmail = r.readOptString();
    searchCount = r.readInt();
    nudgeSearchCount = r.readInt();
    basketId = r.readOptString();
    addWatchedJourneyDeparture = r.readInt();
    addWatchedJourneyArrival = r.readInt();
    addWatchedJourneyShowNow = r.readInt();
    extLoginInfo.data = r.readOptString();
  }

  /**
   * Only regionSelectionMode is written, so after a reload regionalRegionMode equals it.
   */
  public final void writeSettings(ApiDataWriter w) {
    w.write(consentState);
    w.write(includeDelay);
    w.write(dukScreenshotsAllowed);
    w.write(bannerHidden);
    w.write(analyticsMessageShown);
    w.write(batteryDialogShown);
    w.write(billingChecked);
    w.write(regionSelectionHintShown);
    w.write(regionSelectionMode);
    w.writeOpt(selectedEmail);
    w.write(searchCount);
    w.write(nudgeSearchCount);
    w.writeOpt(basketId);
    w.write(addWatchedJourneyDeparture);
    w.write(addWatchedJourneyArrival);
    w.write(addWatchedJourneyShowNow);
    w.writeOpt(extLoginInfo.data);
  }

  // Ads and consent. expiryTime is the end of the paid ads-off period.
  public void setAdsOffUntil(long time, BaseActivity activity) {
    setLastSync(time, activity);
  }

  /**
   * True only once the ad-free period is over and consent is not missing.
   */
  public boolean canLoadAds(BaseActivity activity) {
    return isAutoUpdateAllowed(activity);
  }

  public boolean isAdsEnabled() {
    return isExpired();
  }

  public synchronized void setBillingChecked(boolean checked) {
    billingChecked = checked;
    save();
  }

  public synchronized void onConsentSkipped() {
    consentState |= CONSENT_SKIPPED;
    save();
  }

  public synchronized void onConsentCompleted() {
    consentState |= CONSENT_COMPLETED;
    save();
  }

  public synchronized void onConsentUnavailable() {
    consentState |= CONSENT_UNAVAILABLE;
    save();
  }

  /** The consent form has been dealt with, shown or found not needed. */
  public boolean isAccepted() {
    // Unavailable alone does not count: consentState 4 gives false, while 5 or 6 gives true.
    return (consentState & (CONSENT_SKIPPED | CONSENT_COMPLETED)) != 0;
  }

  /**
   * Only a completed form turns analytics on; a skipped form does not.
   */
  public boolean isAnalyticsEnabled() {
    return (consentState & CONSENT_COMPLETED) != 0;
  }

  // Timetable combination
  public String getCombId() {
    // getCombId, getDefaultCombId and getCrwsCombinationId all return the current ttId.
    return getTtId();
  }

  public String getDefaultCombId() {
    return getTtId();
  }

  public String getCrwsCombinationId() {
    return getTtId();
  }

  /**
   * Takes its arguments in the reverse order of setTtId.
   */
  public void setTimetable(int type, String combId) {
    setTtId(combId, type);
  }

  public void updateTtInfoFromFile() {
    validateTtIds();
  }

  /** Tells the screens that listen for CommonDb changes to read their state again. */
  public void refreshState() {
    ActionReceiver.send(context);
  }

  // Language and theme
  public int getLanguage() {
    return language;
  }

  public int getLanguageMode() {
    return language;
  }

  // Automatic refresh of shown results (autoRefreshMode 0 is off)
  public int getUpdateModeValue() {
    return getUpdateMode();
  }

  public int getAutoRefreshMode() {
    return getUpdateMode();
  }

  public int getAutoRefresh() {
    return getUpdateMode();
  }

  public long getUpdateIntervalMs() {
    return getUpdateIntervalMillis();
  }

  public long getAutoRefreshInterval() {
    return getUpdateIntervalMillis();
  }

  public long getAutoRefreshDelay() {
    return getUpdateIntervalMillis();
  }

  public long getRefreshIntervalMs() {
    return getUpdateIntervalMillis();
  }

  public boolean isSearchStale() {
    return isSearchRefreshDue();
  }

  public void touchSearchTime() {
    setLastSearchTime();
  }

  public boolean hasPendingChange() {
    return hasChanged;
  }

  public synchronized void clearPendingChange() {
    hasChanged = false;
    save();
  }

  /** A new timetable data hash to download, or with downloaded set, none pending. */
  public void setNewDataHash(String hash, boolean downloaded) {
    setPendingToken(downloaded, hash);
  }

  public String getShortcutOrder() {
    return shortcutsCombination;
  }

  // Delays
  public boolean isIncludeDelay() {
    return includeDelay;
  }

  /**
   * syncNames copies the new value into delaysEnabled.
   */
  public synchronized void setIncludeDelay(boolean include) {
    includeDelay = include;
    syncNames();
    save();
  }

  public boolean isDelayInfoEnabled() {
    return includeDelay;
  }

  /**
   * showDelayIndicator is a final true, so this always returns true.
   */
  public boolean isDelayIndicatorEnabled() {
    return showDelayIndicator;
  }

  // Flag bits and hints (hints shown are bits added to extraFlags)
  public boolean isFlagSet(int flag) {
    return hasFlag(flag);
  }

  public boolean isFlagClear(int flag) {
    return isFlagCleared(flag);
  }

  public boolean hasExtraFlag(int flag) {
    return !isExtraFlagClear(flag);
  }

  /**
   * isHintVisible, isHintPending and isHintEnabled stay true until hideHint, setHintShown or
   * disableHint adds the bit. Example: extraFlags 0 with hint 2 gives true, and after hideHint(2)
   * false.
   */
  public boolean isHintVisible(int hint) {
    return isExtraFlagClear(hint);
  }

  public boolean isHintPending(int hint) {
    return isExtraFlagClear(hint);
  }

  public boolean isHintEnabled(int hint) {
    return isExtraFlagClear(hint);
  }

  public void hideHint(int hint) {
    addExtraFlags(hint);
  }

  public void setHintShown(int hint) {
    addExtraFlags(hint);
  }

  public void disableHint(int hint) {
    addExtraFlags(hint);
  }

  /** Walking at the start and end of a journey, on by default for a new search. */
  public boolean isWalkingBeginningEnd() {
    // True while FLAG_NOTIFICATIONS is clear, so setting that bit through setNotificationFlags
    // turns the walking default off.
    return isFlagCleared(FLAG_NOTIFICATIONS);
  }

  public boolean getWalkingDefault() {
    return isFlagCleared(FLAG_NOTIFICATIONS);
  }

  public boolean isPresetWalkingEnabled() {
    return isFlagCleared(FLAG_NOTIFICATIONS);
  }

  /**
   * Needs both a logged-in profile and the PASSENGER_SYNC_FLAG bit clear.
   */
  public boolean isSyncUserPrefsEnabled() {
    return isLoggedIn() && isFlag100000Clear();
  }

  public boolean isPrefsSyncEnabled() {
    return isSyncUserPrefsEnabled();
  }

  /**
   * Turns syncing the preferences with the account on or off: the bit that isSyncUserPrefsEnabled
   * reads, stored inverted (set when off).
   */
  public synchronized void setMergePrefsAfterLogin(boolean merge) {
    int oldFlags = flags;
    flags = (flags & ~PASSENGER_SYNC_FLAG) | (merge ? 0 : PASSENGER_SYNC_FLAG);
    if (oldFlags != flags) {
      save();
    }
  }

  public boolean isPartRouteDialogDisabled() {
    return partRouteDialogDisabled;
  }

  /**
   * Not part of the settings block, so it starts false in every new instance and is never stored.
   */
  public boolean partRouteDialogDisabled = false;

  /**
   * batteryDialogShown holds the opposite of this answer. setCmpDialogShown marks the dialog shown
   * through setShowBatteryDialog(false).
   */
  public boolean shouldShowBatteryDialog() {
    return !batteryDialogShown;
  }

  public synchronized void setShowBatteryDialog(boolean show) {
    batteryDialogShown = !show;
    save();
  }

  public void setCmpDialogShown() {
    setShowBatteryDialog(false);
  }

  /**
   * Feeds the same failures counter that resetFailureCount and markFailuresUnknown set.
   */
  public void onLocationUnavailable() {
    incrementFailures();
  }

  // Service menu
  public boolean isDukScreenshotsAllowed() {
    return dukScreenshotsAllowed;
  }

  public boolean isScreenshotAllowed() {
    return dukScreenshotsAllowed;
  }

  public synchronized void setDukScreenshotsAllowed(boolean allowed) {
    dukScreenshotsAllowed = allowed;
    save();
  }

  public boolean isBannerHidden() {
    return bannerHidden;
  }

  public synchronized void setBannerHidden(boolean hidden) {
    bannerHidden = hidden;
    save();
  }

  public boolean isAnalyticsMessageShown() {
    return analyticsMessageShown;
  }

  public synchronized void setAnalyticsMessageShown(boolean shown) {
    analyticsMessageShown = shown;
    save();
  }

  // Server URLs (applyServerUrls hands them to the CRWS and ESWS params)
  public void setCrwsServerUrl(String url) {
    setServerUrl(url);
  }

  public void setCrwsResourcesServerUrl(String url) {
    setServerUrlResources(url);
  }

  public void setTrainOrderingUrl(String url) {
    setOrderingBaseUrl(url);
  }

  public void setTicketServerUrl(String url) {
    setTicketServer(url);
  }

  public String getTicketServerUrl() {
    return getTicketServer();
  }

  /** Stores the URLs set above and hands them to the requests. */
  public void saveServerUrls() {
    save();
    applyServerUrls();
  }

  // Account
  public boolean isLoggedIn() {
    // Requires both the loggedIn field and a non-null profile.
    return isLoggedInWithProfile();
  }

  public UserProfile getAccount() {
    return userProfile;
  }

  public UserProfile getUser() {
    return userProfile;
  }

  public UserProfile getCustomer() {
    return userProfile;
  }

  public UserProfile getPrimaryCustomer() {
    return userProfile;
  }

  public void refresh() {
    refreshState();
  }

  public void setCustomerInfo(String id, int type, String email, String name, String surname, String phone, String lastLogin, DateTime birthdate, boolean rememberCard) {
    setUserProfile(id, type, email, name, surname, phone, lastLogin, birthdate, rememberCard);
  }

  public void setAccount(String id, int type, String email, String name, String surname, String phone, String lastLogin, DateTime birthdate, boolean rememberCard) {
    setUserProfile(id, type, email, name, surname, phone, lastLogin, birthdate, rememberCard);
  }

  public void updateUserProfile(String id, int type, String email, String name, String surname, String phone, String lastLogin, DateTime birthdate, boolean rememberCard) {
    setUserProfile(id, type, email, name, surname, phone, lastLogin, birthdate, rememberCard);
  }

  public void setCustomerEmail(String email) {
    setEmail(email);
  }

  public void setLoginMail(String email) {
    setEmail(email);
  }

  /**
   * Writes selectedEmail, not the lastEmail that setEmail and getTtIdCopy use.
   */
  public synchronized void setLastEmail(String email) {
    selectedEmail = email;
    save();
  }

  /** Forgets the customer and the login. */
  public synchronized void logout() {
    userProfile = null;
    syncNames();
    // setLoggedIn(false) also resets the search date and saves, so the cleared profile gets
    // stored.
    setLoggedIn(false);
  }

  // Passengers
  public PassengerGroup getPassengersData() {
    return passengerGroup;
  }

  public PassengerGroup getPassengerData() {
    return passengerGroup;
  }

  public PassengerGroup getPassengerSelection() {
    return passengerGroup;
  }

  /**
   * Returns passengerGroup, like the three getters above.
   */
  public PassengerGroup getEmail() {
    return passengerGroup;
  }

  public PassengerNameGroup getPassengerNameGroup() {
    return getPassengers();
  }

  public PassengerNameGroup getPassengerNames() {
    return getPassengers();
  }

  public PassengerTypesAndReductions getTicketTypes() {
    return getSharedPassengerTypes();
  }

  public boolean updatePassengersFromPrefs(Context context, EswsPrefsPassengersInfo prefsPassengersInfo) {
    return syncPassengers(context, prefsPassengersInfo);
  }

  /**
   * A list of e-mail strings stored as one block; save ignores its flags argument. clear()
   * installs an empty list, and the change is persisted only when CommonDb saves.
   */
  public static class UsedEmailGroup extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public UsedEmailGroup readFrom(ParcelReader r) {
        return new UsedEmailGroup(r);
      }

      @Override
      public UsedEmailGroup[] newArray(int size) {
        return new UsedEmailGroup[size];
      }
    };

    public ImmutableList<String> emails;

    public ImmutableList<String> getEmails() {
      return emails;
    }

    public void clear() {
      emails = ImmutableList.of((new ArrayList<String>()));
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.writeStrings(emails);
    }

    public UsedEmailGroup(ImmutableList<String> emails) {
      this.emails = emails;
    }

    public UsedEmailGroup(ParcelReader r) {
      emails = r.readStrings();
    }
  }

  public static class PassengerNameGroup extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public PassengerNameGroup readFrom(ParcelReader r) {
        return new PassengerNameGroup(r);
      }

      @Override
      public PassengerNameGroup[] newArray(int size) {
        return new PassengerNameGroup[size];
      }
    };

    public ImmutableList<PassengerName> names;

    /**
     * Removes every stored name that matches the argument. The argument's empty fields and EPOCH
     * birthdate act as wildcards, so an argument with all fields empty removes every entry.
     * Returns this for chaining and does not save CommonDb.
     */
    public PassengerNameGroup removeName(PassengerName passengerName) {
      List<PassengerName> newNames = new ArrayList<>(names);
      ListIterator<PassengerName> it = newNames.listIterator();

      while (it.hasNext()) {
        PassengerName name = it.next();
        if (name.matches(passengerName)) {
          it.remove();
        }
      }

      names = ImmutableList.of(newNames);

      return this;
    }


    public ImmutableList<PassengerName> getNames() {
      return names;
    }

    public void clear() {
      names = ImmutableList.of(new ArrayList<PassengerName>());
    }

    /**
     * For each new name, scans the stored list from the front, and whichever test succeeds first
     * decides. A match marks the name as known and skips it. A similar entry gives its values to
     * the new name's empty fields and is removed. Passed objects are modified in place. Example:
     * stored A, B and new A with e-mail e1 are similar, not matching, so merged A, B, e1 replaces
     * the entry.
     */
    public PassengerNameGroup mergeNames(List<PassengerName> newNames) {
      List<PassengerName> resultNames = new ArrayList<>(names);
      for (PassengerName passengerName : newNames) {
        ListIterator<PassengerName> it = resultNames.listIterator();
        boolean alreadyKnown = false;
        while (it.hasNext()) {
          PassengerName name = it.next();
          if (name.matches(passengerName)) {
            alreadyKnown = true;
            break;
          }
          if (name.isSimilar(passengerName)) {
            String firstName = passengerName.firstName;
            if (firstName.isEmpty()) {
              firstName = name.firstName;
            }
            String lastName = passengerName.lastName;
            if (lastName.isEmpty()) {
              lastName = name.lastName;
            }
            DateTime birthdate = passengerName.birthdate;
            if (birthdate.equals(TimeConstants.EPOCH)) {
              birthdate = name.birthdate;
            }
            String email = passengerName.email;
            if (email.isEmpty()) {
              email = name.email;
            }
            String phone = passengerName.phone;
            if (phone.isEmpty()) {
              phone = name.phone;
            }
            it.remove();
            passengerName.setName(firstName);
            passengerName.setLastName(lastName);
            passengerName.setBirthdate(birthdate);
            passengerName.setEmail(email);
            passengerName.setPhone(phone);
            break;
          }
        }
        // New and merged names go to the front, so the list runs newest first. A repeat within
        // newNames then matches the copy just inserted and is skipped.
        if (!alreadyKnown) {
          resultNames.add(0, passengerName);
        }
      }

      // Keeps at most the 10 newest names.
      names = ImmutableList.of(resultNames.size() > 10 ? resultNames.subList(0, 10) : resultNames);

      return this;
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.write(names, flags);
    }

    public PassengerNameGroup(ImmutableList<PassengerName> names) {
      this.names = names;
    }

    public PassengerNameGroup(ParcelReader r) {
      names = r.readImmutableList(PassengerName.CREATOR);
    }
  }

  public static class PassengerName extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public PassengerName readFrom(ParcelReader r) {
        return new PassengerName(r);
      }

      @Override
      public PassengerName[] newArray(int size) {
        return new PassengerName[size];
      }
    };

    public String firstName;
    public String lastName;
    public DateTime birthdate;
    public String email;
    public String phone;

    public String getName() {
      return firstName;
    }

    public DateTime getBirthdate() {
      return birthdate;
    }

    public String getSurname() {
      return lastName;
    }

    public void setName(String firstName) {
      this.firstName = firstName;
    }

    /**
     * Asymmetric: only the argument's empty fields or EPOCH birthdate are wildcards, so
     * a.matches(b) can be true while b.matches(a) is false. All fields must be non-null.
     */
    public boolean matches(PassengerName name) {
      return (firstName.equals(name.firstName) || name.firstName.isEmpty()) &&
              (lastName.equals(name.lastName) || name.lastName.isEmpty()) &&
              (birthdate.equals(name.birthdate) || name.birthdate.equals(TimeConstants.EPOCH)) &&
              (email.equals(name.email) || name.email.isEmpty()) &&
              (phone.equals(name.phone) || name.phone.isEmpty());
    }

    public void setLastName(String lastName) {
      this.lastName = lastName;
    }

    public String getEmail() {
      return email;
    }

    public void setPhone(String phone) {
      this.phone = phone;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    public String getPhone() {
      return phone;
    }

    public void setBirthdate(DateTime birthdate) {
      this.birthdate = birthdate;
    }

    /**
     * Symmetric: each field is compatible when either side is empty (EPOCH for birthdate) or both
     * sides are equal. mergeNames uses this to join partial records.
     */
    public boolean isSimilar(PassengerName other) {
      return (firstName.isEmpty() || other.firstName.isEmpty() || other.firstName.equals(firstName)) &&
              (lastName.isEmpty() || other.lastName.isEmpty() || other.lastName.equals(lastName)) &&
              (birthdate.equals(TimeConstants.EPOCH) || other.birthdate.equals(TimeConstants.EPOCH) || other.birthdate.equals(birthdate)) &&
              (email.isEmpty() || other.email.isEmpty() || other.email.equals(email)) &&
              (phone.isEmpty() || other.phone.isEmpty() || other.phone.equals(phone));
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.write(firstName);
      w.write(lastName);
      w.write(birthdate);
      w.write(email);
      w.write(phone);
    }

    public PassengerName(String firstName, String lastName, DateTime birthdate, String email, String phone) {
      this.firstName = firstName;
      this.lastName = lastName;
      this.birthdate = birthdate;
      this.email = email;
      this.phone = phone;
    }

    /**
     * Class version 1 carries only the two names. The rest gets empty defaults, so matches and
     * isSimilar never see null.
     */
    public PassengerName(ParcelReader r) {
      firstName = r.readString();
      lastName = r.readString();
      if (r.getClassVersion(PassengerName.class.getName()) <= 1) {
        birthdate = TimeConstants.EPOCH;
        email = "";
        phone = "";
      } else {
        birthdate = r.readDateTime();
        email = r.readString();
        phone = r.readString();
      }
    }
  }

  public static class PassengerGroup extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public PassengerGroup readFrom(ParcelReader r) {
        return new PassengerGroup(r);
      }

      @Override
      public PassengerGroup[] newArray(int size) {
        return new PassengerGroup[size];
      }
    };

    public ImmutableList<Passenger> passengers;

    public ImmutableList<Passenger> getPassengers() {
      return passengers;
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.write(passengers, flags);
    }

    public PassengerGroup(ImmutableList<Passenger> passengers) {
      this.passengers = passengers;
      // items refers to the same list as passengers. It is final, so both constructors set it
      // once.
      this.items = passengers;
    }

    public PassengerGroup(ParcelReader r) {
      passengers = r.readImmutableList(Passenger.CREATOR);
      items = passengers;
    }

    /** passengers under the name the search screen reads. */
    public final ImmutableList<Passenger> items;
  }

  /**
   * Holds an outbound and an optional return leg, each with a connection, an FjParam and a time,
   * plus from and to labels. save and the ParcelReader constructor must keep the same order. The
   * objects written with writeOptWithName are read back with readOptParcelableWithName.
   */
  public static class Ticket extends ApiBase.ApiParcelable {
    public CrwsConnectionInfo connectionInfo;

    public CrwsConnectionInfo getConnectionInfo() {
      return connectionInfo;
    }

    /**
     * Looks only at the leg that returnTrip selects; that leg's connection must be non-null.
     */
    public boolean canShowOffers(boolean returnTrip) {
      if (returnTrip && getReturnConnectionInfo().canShowAlternativeOffers()) {
        return true;
      }
      if (!returnTrip && getConnectionInfo().canShowAlternativeOffers()) {
        return true;
      }
      return false;
    }

    public FjParam fjParam;
    public DateTime dateTime;

    public CrwsConnectionInfo getReturnConnectionInfo() {
      return returnConnectionInfo;
    }

    public CrwsConnectionInfo returnConnectionInfo;
    public FjParam returnFjParam;
    public DateTime returnDateTime;

    public String from = "";
    public String to = "";

    public String getFrom() {
      return from;
    }

    public String getTo() {
      return to;
    }

    public void setConnectionInfo(CrwsConnectionInfo connectionInfo) {
      this.connectionInfo = connectionInfo;
    }

    public void setFrom(String from) {
      this.from = from;
    }

    public void setTo(String to) {
      this.to = to;
    }

    public void setReturnConnectionInfo(CrwsConnectionInfo returnConnectionInfo) {
      this.returnConnectionInfo = returnConnectionInfo;
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.writeOptWithName(connectionInfo, flags);
      w.writeOptWithName(fjParam, flags);
      w.writeOpt(dateTime);
      w.writeOptWithName(returnConnectionInfo, flags);
      w.writeOptWithName(returnFjParam, flags);
      w.writeOpt(returnDateTime);
      w.write(from);
      w.write(to);
    }

    /**
     * Leaves every leg field null and from and to empty.
     */
    public Ticket(){

    }

    public Ticket(ParcelReader r) {
      connectionInfo = (CrwsConnectionInfo) r.readOptParcelableWithName();
      fjParam = (FjParam) r.readOptParcelableWithName();
      dateTime = r.readOptDateTime();
      returnConnectionInfo = (CrwsConnectionInfo) r.readOptParcelableWithName();
      returnFjParam = (FjParam) r.readOptParcelableWithName();
      returnDateTime = r.readOptDateTime();
      from = r.readString();
      to = r.readString();
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public Ticket readFrom(ParcelReader r) {
        return new Ticket(r);
      }

      @Override
      public Ticket[] newArray(int size) {
        return new Ticket[size];
      }
    };
  }

  public static class Passenger extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator<Passenger> CREATOR = new ApiParcelCreator<Passenger>() {
      @Override
      public Passenger readFrom(ParcelReader r) {
        return new Passenger(r);
      }

      @Override
      public Passenger[] newArray(int size) {
        return new Passenger[size];
      }
    };

    /**
     * The constructor without an id, which fromPrefs uses, leaves this at 0.
     */
    public long id;

    public UserProfile profile;
    public PassengerType type;
    public ImmutableList<PassengerReduction> reductions;
    /** Travels with a baby carriage (the passengers screen's checkbox; prefs and price request flag 1). */
    public boolean special;
    /** Travels in a wheelchair, or with a child, on a reduction that allows it (flag 2). */
    public boolean card;

    public long getId() {
      return id;
    }

    public boolean isSpecial() {
      return special;
    }

    public boolean hasCard() {
      return card;
    }

    /**
     * Compares all six fields. Profile and type go through ObjectUtils.equalsNullSafe, so
     * UserProfile.equals and the id-only PassengerType.equals apply. reductions must be non-null.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof Passenger)) {
        return false;
      }
      Passenger other = (Passenger) o;
      return
              other.getId() == getId() &&
                      ObjectUtils.equalsNullSafe(other.getProfile(), getProfile()) &&
                      ObjectUtils.equalsNullSafe(other.getType(), getType()) &&
                      other.getReductions().equals(getReductions()) &&
                      other.isSpecial() == isSpecial() &&
                      other.hasCard() == hasCard();
    }

    public PassengerType getType() {
      return type;
    }

    public ImmutableList<PassengerReduction> getReductions() {
      return reductions;
    }

    public UserProfile getProfile() {
      return profile;
    }

    public void setSpecial(boolean special) {
      this.special = special;
    }

    public void setReductions(ImmutableList<PassengerReduction> reductions) {
      this.reductions = reductions;
    }

    public void setType(PassengerType type) {
      this.type = type;
    }

    public void setProfile(UserProfile profile) {
      this.profile = profile;
    }

    public void setCard(boolean card) {
      this.card = card;
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.write(id);
      w.write(profile, flags);
      w.write(type, flags);
      w.write(reductions, flags);
      w.write(special);
      w.write(card);
    }

    public Passenger(long id, UserProfile profile, PassengerType type, ImmutableList<PassengerReduction> reductions, boolean special, boolean card) {
      this.id = id;
      this.profile = profile;
      this.type = type;
      this.reductions = reductions;
      this.special = special;
      this.card = card;
    }

    public Passenger(UserProfile profile, PassengerType type, ImmutableList<PassengerReduction> reductions, boolean special, boolean card) {
      this.profile = profile;
      this.type = type;
      this.reductions = reductions;
      this.special = special;
      this.card = card;
    }

    public Passenger(ParcelReader r) {
      id = r.readLong();
      profile = (UserProfile) r.readObject(UserProfile.CREATOR);
      type = (PassengerType) r.readObject(PassengerType.CREATOR);
      reductions = r.readImmutableList(PassengerReduction.CREATOR);
      special = r.readBoolean();
      card = r.readBoolean();
    }

    /**
     * Copies profile and type into new objects, so both must be non-null. The reductions list is
     * passed on as the same reference.
     */
    public Passenger(Passenger passengerInfo) {
      this(passengerInfo.getId(), new UserProfile(passengerInfo.getProfile()), new PassengerType(passengerInfo.getType()), passengerInfo.getReductions(), passengerInfo.isSpecial(), passengerInfo.hasCard());
    }

    /**
     * Builds a profile holding only name, surname and birthdate. The type is looked up by id in
     * the static cache, falling back to its default or null. The reductions are the cached ones
     * whose ids the entry lists. Flag bit 1 sets special and bit 2 sets card, so flags 3 set both.
     * The static cache must be non-null.
     */
    public static Passenger fromPrefs(EswsPrefsPassengerInfo info) {
      return new Passenger(
              new UserProfile(
                      "",
                      0,
                      "",
                      info.getName(),
                      info.getSurname(),
                      "",
                      "",
                      info.getBirthdate(),
                      false
              ),
              passengerTypesAndReductions.getPassengerType(info.getPassengerId()),
              passengerTypesAndReductions.filterReductions(info.getReducId()),
              ((info.getFlags() & 1) != 0),
              ((info.getFlags() & 2) != 0)
      );
    }

    /**
     * Reverses fromPrefs: reduction ids and the type id are narrowed to int, and flags are rebuilt
     * as special 1 plus card 2. Type and profile must be non-null. A round trip keeps name,
     * surname, birthdate, type, reductions and flags, but not the id or the other profile fields.
     */
    public EswsPrefsPassengerInfo toInfo() {
      List<Integer> reductions = new ArrayList<>();
      for (CommonDb.PassengerReduction r : getReductions()) {
        reductions.add((int) r.getId());
      }
      int flags = (isSpecial() ? 1 : 0) +
              (hasCard() ? 2 : 0);
      return new EswsPrefsPassengerInfo(
              ImmutableList.of(reductions),
              (int) getType().getId(),
              getProfile().getName(),
              getProfile().getSurname(),
              flags,
              getProfile().getBirthdate()
      );
    }
  }

  public static class PassengerType extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public PassengerType readFrom(ParcelReader r) {
        return new PassengerType(r);
      }

      @Override
      public PassengerType[] newArray(int size) {
        return new PassengerType[size];
      }
    };

    public long id;
    public String description;
    public ImmutableList<Integer> reductionIds;
    public int flags;

    /**
     * The id alone decides equality, so two types with the same id but different descriptions are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof PassengerType)) {
        return false;
      }
      PassengerType other = (PassengerType) o;
      return other.getId() == getId();
    }

    public String getDescription() {
      return description;
    }

    public long getId() {
      return id;
    }

    public int getFlags() {
      return flags;
    }

    public ImmutableList<Integer> getReductionIds() {
      return reductionIds;
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.write(id);
      w.write(description);
      w.writeIntegers(reductionIds);
      w.write(this.flags);
    }

    public PassengerType(long id, String description, ImmutableList<Integer> reductionIds, int flags) {
      this.id = id;
      this.description = description;
      this.reductionIds = reductionIds;
      this.flags = flags;
    }

    /**
     * reductionIds is passed on as the same list reference.
     */
    public PassengerType(PassengerType passengerType) {
      this(passengerType.getId(), passengerType.getDescription(), passengerType.getReductionIds(), passengerType.getFlags());
    }

    public PassengerType(ParcelReader r) {
      id = r.readLong();
      description = r.readString();
      reductionIds = r.readIntegers();
      flags = r.readInt();
    }
  }

  public static class PassengerReduction extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public PassengerReduction readFrom(ParcelReader r) {
        return new PassengerReduction(r);
      }

      @Override
      public PassengerReduction[] newArray(int size) {
        return new PassengerReduction[size];
      }
    };

    public long id;
    public String description;
    public int flags;

    /**
     * As with PassengerType, the id alone decides equality.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof PassengerReduction)) {
        return false;
      }
      PassengerReduction other = (PassengerReduction) o;
      return other.getId() == getId();
    }

    public String getDescription() {
      return description;
    }

    public long getId() {
      return id;
    }

    public int getFlags() {
      return flags;
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.write(id);
      w.write(description);
      w.write(this.flags);
    }

    public PassengerReduction(long id, String description, int flags) {
      this.id = id;
      this.description = description;
      this.flags = flags;
    }

    public PassengerReduction(ParcelReader r) {
      id = r.readLong();
      description = r.readString();
      flags = r.readInt();
    }
  }

  public static class PassengerTypesAndReductions extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public PassengerTypesAndReductions readFrom(ParcelReader r) {
        return new PassengerTypesAndReductions(r);
      }

      @Override
      public PassengerTypesAndReductions[] newArray(int size) {
        return new PassengerTypesAndReductions[size];
      }
    };

    public ImmutableList<PassengerType> passengerTypes;
    public ImmutableList<PassengerReduction> reductions;
    public long timestamp;
    public int defaultPassengerId;

    /**
     * Scans the whole list and keeps the last type with the default id, or null if no type has it.
     */
    public PassengerType getDefaultPassengerType() {
      PassengerType passengerType = null;
      for (PassengerType t : passengerTypes) {
        if (t.getId() == defaultPassengerId) {
          passengerType = t;
        }
      }
      return passengerType;
    }

    public int maxPassengers;

    /**
     * Falls back to the default type, so an unknown id yields that type or null.
     */
    public PassengerType getPassengerType(int passengerId) {
      for (PassengerType t : passengerTypes) {
        if (t.id == passengerId) {
          return t;
        }
      }
      return getDefaultPassengerType();
    }

    /**
     * An empty cache whose isEmpty() is true; getSharedPassengerTypes returns one like it when
     * nothing is stored.
     */
    public PassengerTypesAndReductions() {
      passengerTypes = ImmutableList.empty();
      reductions = ImmutableList.empty();
    }

    public int getDefaultPassengerId() {
      return defaultPassengerId;
    }

    public boolean isEmpty() {
      return passengerTypes.isEmpty();
    }

    public int getMaxPassengers() {
      return maxPassengers;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public ImmutableList<PassengerType> getPassengerTypes() {
      return passengerTypes;
    }

    public ImmutableList<PassengerReduction> getReductions() {
      return reductions;
    }

    public PassengerTypesAndReductions(ImmutableList<PassengerType> passengerTypes, ImmutableList<PassengerReduction> reductions, long timestamp, int defaultPassengerId, int maxPassengers) {
      this.timestamp = timestamp;
      this.passengerTypes = passengerTypes;
      this.reductions = reductions;
      this.defaultPassengerId = defaultPassengerId;
      this.maxPassengers = maxPassengers;
    }

    /**
     * Reads in the order save writes: timestamp first, then types, reductions, the default id and
     * the maximum passenger count.
     */
    public PassengerTypesAndReductions(ParcelReader r) {
      timestamp = r.readLong();
      passengerTypes = r.readImmutableList(PassengerType.CREATOR);
      reductions = r.readImmutableList(PassengerReduction.CREATOR);
      defaultPassengerId = r.readInt();
      maxPassengers = r.readInt();
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.write(timestamp);
      w.write(passengerTypes, flags);
      w.write(reductions, flags);
      w.write(defaultPassengerId);
      w.write(maxPassengers);
    }

    /**
     * Keeps the cache's order, not the order of reductionIds. Example: cached ids 5, 7, 9 with
     * wanted 9, 5 give 5, 9. Each long id is narrowed to int before the lookup, and wanted ids
     * missing from the cache are skipped.
     */
    public ImmutableList<PassengerReduction> filterReductions(ImmutableList<Integer> reductionIds) {
      List<PassengerReduction> reductions = new ArrayList<>();
      for (PassengerReduction reduction : this.reductions) {
        if (reductionIds.contains((int) reduction.id)) {
          reductions.add(reduction);
        }
      }
      return ((ImmutableList<PassengerReduction>) ImmutableList.of(reductions));
    }
  }

  public static class UserProfile extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public UserProfile readFrom(ParcelReader r) {
        return new UserProfile(r);
      }

      @Override
      public UserProfile[] newArray(int size) {
        return new UserProfile[size];
      }
    };

    public String id;

    public int type;

    public String email;
    public String name;
    public String surname;
    public String phone;
    public String lastLogin;
    public DateTime birthdate;
    public boolean rememberedCard;

    public String getEmail() {
      return email;
    }

    /**
     * Returns a localized placeholder string when the e-mail is null or empty.
     */
    public String getEmailOrDefault(Context ctx) {
      if (email == null || email.isEmpty()) {
        return ctx.getString(cz.welnorex.jizdnirady.R.string.login_email_not_accessible);
      }
      return email;
    }

    public String getFullName() {
      return name + " " + surname;
    }

    public DateTime getBirthdate() {
      return birthdate;
    }

    public String getId() {
      return id;
    }

    public String getLastLogin() {
      return lastLogin;
    }

    public String getName() {
      return name;
    }

    public String getPhone() {
      return phone;
    }

    public String getSurname() {
      return surname;
    }

    public int getType() {
      return type;
    }

    public boolean isRememberedCard() {
      return rememberedCard;
    }

    /**
     * Compares seven fields but not lastLogin or rememberedCard, so profiles that differ only
     * there are equal.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof UserProfile)) {
        return false;
      }
      UserProfile other = (UserProfile) o;
      return
              ObjectUtils.equalsNullSafe(other.getId(), getId()) &&
                      ObjectUtils.equalsNullSafe(other.getType(), getType()) &&
                      ObjectUtils.equalsNullSafe(other.getEmail(), getEmail()) &&
                      ObjectUtils.equalsNullSafe(other.getName(), getName()) &&
                      ObjectUtils.equalsNullSafe(other.getSurname(), getSurname()) &&
                      ObjectUtils.equalsNullSafe(other.getPhone(), getPhone()) &&
                      ObjectUtils.equalsNullSafe(other.getBirthdate(), getBirthdate());
    }

    /**
     * Each setter calls names(), so the matching alias fields follow the change.
     */
    public void setEmail(String email) {
      this.email = email;
      names();
    }

    public void setName(String name) {
      this.name = name;
      names();
    }

    public void setSurname(String surname) {
      this.surname = surname;
      names();
    }

    public void setPhone(String phone) {
      this.phone = phone;
      names();
    }

    public void setBirthdate(DateTime birthdate) {
      this.birthdate = birthdate;
      names();
    }

    public void setId(String id) {
      this.id = id;
      names();
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
      w.write(id);
      w.write(type);
      w.write(email);
      w.write(name);
      w.write(surname);
      w.write(phone);
      w.write(lastLogin);
      w.write(birthdate);
      w.write(rememberedCard);
    }

    public UserProfile(UserProfile userProfile) {
      this(userProfile.getId(), userProfile.getType(), userProfile.getEmail(), userProfile.getName(), userProfile.getSurname(), userProfile.getPhone(), userProfile.getLastLogin(), userProfile.getBirthdate(), userProfile.isRememberedCard());
    }

    public UserProfile(String id, int type, String email, String name, String surname, String phone, String lastLogin, DateTime birthdate, boolean rememberedCard) {
      this.id = id;
      this.type = type;
      this.email = email;
      this.name = name;
      this.surname = surname;
      this.phone = phone;
      this.lastLogin = lastLogin;
      this.birthdate = birthdate;
      this.rememberedCard = rememberedCard;
      names();
    }

    /**
     * Class version 1 has no birthdate, so EPOCH is used. Versions up to 2 have no remembered-card
     * flag, so it is false. Both checks use the map from createClassVersionsMap when CommonDb.obj
     * is read.
     */
    public UserProfile(ParcelReader r) {
      id = r.readString();
      type = r.readInt();
      email = r.readString();
      name = r.readString();
      surname = r.readString();
      phone = r.readString();
      lastLogin = r.readString();
      if (r.getClassVersion(UserProfile.class.getName()) <= 1) {
        birthdate = TimeConstants.EPOCH;
      } else {
        birthdate = r.readDateTime();
      }
      if (r.getClassVersion(UserProfile.class.getName()) <= 2) {
        rememberedCard = false;
      } else {
        rememberedCard = r.readBoolean();
      }
      names();
    }

    /** The fields under the names the account, login and payment screens read: set from the ones above. */
    public String customerId, userId, mail, firstName, lastName, address, city;
    public int accountType, userType;
    public DateTime authToken, company;
    public boolean hasRememberedCard, confirmed;

    /**
     * Several aliases share one source: address and city take lastLogin, authToken and company
     * take birthdate, and confirmed takes rememberedCard.
     */
    private void names() {
      customerId = userId = id;
      accountType = userType = type;
      mail = email;
      firstName = name;
      lastName = surname;
      address = city = lastLogin;
      authToken = company = birthdate;
      hasRememberedCard = confirmed = rememberedCard;
    }

    public String getContactInfo(Context ctx) {
      return getEmailOrDefault(ctx);
    }

    public String getDisplayMail(Context ctx) {
      return getEmailOrDefault(ctx);
    }
  }

  /**
   * Sends the new id as the combId extra; subclasses implement onCombIdReceived.
   */
  public static abstract class CombIdReceiver extends ApiBroadcastReceiver {
    public static final String ACTION = CombIdReceiver.class.getName() + ".ACTION";

    public static void send(Context ctx, String combId) {
      ApiBroadcastReceiver.sendBroadcast(ctx, new Intent(ACTION).putExtra("combId", combId));
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
      onCombIdReceived(intent.getStringExtra("combId"));
    }

    public abstract void onCombIdReceived(String combId);

    /**
     * When register() reports true and forceRefresh is set, the handler runs at once with the
     * current ttId from the application's CommonDb.
     */
    public boolean register(Context ctx, boolean forceRefresh) {
      boolean triggered = super.register(ctx);
      if (triggered && forceRefresh) {
        onCombIdReceived(CommonApplication.getInstance().getCommonDb().getTtId());
      }
      return triggered;
    }

    public CombIdReceiver() {
      super(ACTION);
    }
  }

  /**
   * Sent by setLastSync when ad permission flips; the intent carries no extras.
   */
  public static abstract class ChangeNotifier extends ApiBroadcastReceiver {
    public static final String ACTION = ChangeNotifier.class.getName() + ".ACTION";

    public static void send(Context ctx) {
      ApiBroadcastReceiver.sendBroadcast(ctx, new Intent(ACTION));
    }

    protected ChangeNotifier() {
      super(ACTION);
    }
  }

  /**
   * Sent by setRecentTtIds, clearRecentTtIds and refreshState. It carries no data, so handlers
   * must read CommonDb again.
   */
  public static abstract class ActionReceiver extends ApiBroadcastReceiver {
    public static final String ACTION = ActionReceiver.class.getName() + ".ACTION";

    public static void send(Context ctx) {
      ApiBroadcastReceiver.sendBroadcast(ctx, new Intent(ACTION));
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
      onAction();
    }

    public abstract void onAction();

    // Runs onAction directly when register() reports true and forceRefresh is set
    public boolean register(Context ctx, boolean forceRefresh) {
      boolean triggered = super.register(ctx);
      if (triggered && forceRefresh) {
        onAction();
      }
      return triggered;
    }

    public ActionReceiver() {
      super(ACTION);
    }
  }

  /** A change of the timetable combination, as the departures screen receives it. */
  public static abstract class TtIdListener extends CombIdReceiver {
    @Override
    public void onCombIdReceived(String combId) {
      onTtIdChanged(combId);
    }

    public abstract void onTtIdChanged(String ttId);
  }

  /** A change of the timetable combination, as the timetable selector receives it. */
  public static abstract class TtChangeListener extends CombIdReceiver {
    @Override
    public void onCombIdReceived(String combId) {
      onTtChanged(combId);
    }

    public abstract void onTtChanged(String ttId);
  }

  /** A change of the recent timetables, on which the selector's location-sorted lists rest. */
  public static abstract class LocationChangeListener extends ActionReceiver {
    @Override
    public void onAction() {
      onLocationChanged();
    }

    public abstract void onLocationChanged();
  }
}
