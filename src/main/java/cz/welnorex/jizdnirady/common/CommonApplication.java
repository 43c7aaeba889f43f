/*
 * Serves as the process-wide application object, stored and fetched through ApiApplication, that
 * lazily builds and caches the common and journey databases, the native CppEngine, the map pin
 * cache and the task runner. It also keeps billing lists, the session id and ticket-purchase state
 * set by screens. Language, country, install id and theme are derived on each call from CommonDb
 * settings and the device configuration. Most other methods are aliases that forward to these
 * getters, so every interface it implements reaches the same objects. Lazy getters synchronize on
 * the instance, the same monitor getCppEngine holds.
 */
package cz.welnorex.jizdnirady.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.j_2;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.cpp.CppEngine;
import cz.welnorex.jizdnirady.cpp.CppEngineProvider;
import cz.welnorex.jizdnirady.crws.CrwsContext;
import cz.welnorex.jizdnirady.crws.CrwsTaskSource;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.RegionalTicketsDb;
import cz.welnorex.jizdnirady.db.SavedJourneysDb;
import cz.welnorex.jizdnirady.db.TicketsHistoryDb;
import cz.welnorex.jizdnirady.db.WatchedJourneysDb;
import cz.welnorex.jizdnirady.esws.EswsTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import apidata.ApiApplication;

import app.util.Logger;
import app.util.TimeConstants;

import collect.ImmutableList;
import time.DateTime;
import geo.GeoLocation;
import astro.SunTimes;
import navigator.NavigatorFactory;

public class CommonApplication extends ApiApplication implements CppEngineProvider, CrwsContext, CrwsTaskSource, EswsTask, AppComponent
{
	public static final String TAG = "m";

	/**
	 * Read by isActive; isEnabled does not consult it.
	 */
	public boolean enabled = false;

	public long timestamp;

	public String sessionId;

	public String locationName;

	/**
	 * Billing state as last stored by setBillingState; null until then.
	 */
	public ImmutableList billingState;

	/**
	 * Created on the first addPurchase; null before that.
	 */
	public List purchaseList;

	public List skuDetailsList;

	public CommonDb commonDb;

	public WatchedJourneysDb watchedJourneysDb;

	public SavedJourneysDb savedJourneysDb;

	public TicketsHistoryDb ticketsHistoryDb;

	/** Not 0 once the app has been through its start (MainActivity); 0 in a process brought back on a later screen. */
	public int languageMode;

	public FdParamsDb fdParamsDb;

	public FjParamsDb fjParamsDb;

	public CppEngine cppEngine;

	public DateTime minDate;

	public DateTime maxDate;

	public MapPinCache mapPinCache;

	/**
	 * One tracker built in the constructor and shared through the analytics and tracker fields and
	 * their getters.
	 */
	public final AnalyticsTracker engineHolder;

	/** The tracker under the names the screens use. */
	public final AnalyticsTracker analytics, tracker;

	/** Handle of the outbound connection while a return ticket is being bought. */
	public int connHandleThere, backTicketHandle;

	public boolean openedFromTicket, buyingBackTicket;

	/** Id of the shop basket to join to the account at login; null without one. */
	public String basket;

	public String savedEtd;

	public DateTime lastFavoritesSearchTime;

	public RegionalTicketsDb regionalTicketsDb;

	/**
	 * Evaluated once when the class loads, so every instance shares the same id.
	 */
	public static final int STATIC_ID = NavigatorFactory.generateId();

	public static void setInstance(CommonApplication instance)
	{
		ApiApplication.setInstance(instance);
	}

	public static CommonApplication getInstance()
	{
		return (CommonApplication) ApiApplication.getInstance();
	}

	public CommonApplication(Context context)
	{
		super(context);
		// Both bounds start at EPOCH until setMinDate and setMaxDate store real values.
		minDate = maxDate = TimeConstants.EPOCH;
		engineHolder = new AnalyticsTracker(context, this);
		analytics = tracker = engineHolder;
	}

	@Override
	public String getTitle()
	{
		// Goes through getCommonDb, so the database is created on first use.
		return getCommonDb().getInstallId();
	}

	@Override
	public boolean isEnabled()
	{
		// Returns false whatever the enabled field holds; isActive is the getter that reads that
		// field.
		return false;
	}

	@Override
	public String getCountry()
	{
		// Fallback order: locale of the current configuration, then the JVM default, then
		// Locale.US; an empty country code still yields "US".
		Resources resources = getAndroidContext().getResources();
		Locale locale = resources.getConfiguration().locale;
		if (locale == null)
		{
			locale = Locale.getDefault();
			if (locale == null)
				locale = Locale.US;
		}
		String country = locale.getCountry();
		if (TextUtils.isEmpty(country))
			return "US";
		return country;
	}

	@Override
	public String getLanguage()
	{
		// A stored value of 0 follows the device language, 1 forces Czech, any other value
		// English. For example, value 0 with default language "sk" upper-cases to "SK" and gives
		// "cs", while "de" gives "en".
		if (getCommonDb().getReducId() == 0)
		{
			String language = Locale.getDefault().getLanguage();
			return language.toUpperCase().startsWith("CS") || language.toUpperCase().startsWith("SK") ? "cs" : "en";
		}
		else if (getCommonDb().getReducId() == 1)
			return "cs";
		else
			return "en";
	}

	/**
	 * Creates the engine once, under the application's monitor. The common database is obtained
	 * through getCommonDb, so it is created if needed. With auto-update off, the stored timetable
	 * file is deleted so it is re-extracted, and the parameter databases are reset afterwards.
	 */
	@Override
	public synchronized CppEngine getCppEngine()
	{
		if (cppEngine == null)
		{
			Logger.logDebug(TAG, "Before creating CppEngine");
			cppEngine = new CppEngine(this, !getCommonDb().isAutoUpdateEnabled());
			Logger.logDebug(TAG, "After creating CppEngine");

			if (!getCommonDb().isAutoUpdateEnabled())
				closeDatabases();
		}
		return cppEngine;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	/**
	 * Creates the list on first use and skips a purchase the list already contains by equals, so
	 * adding the same one twice keeps a single entry.
	 */
	public void addPurchase(j_2 purchase)
	{
		if (purchaseList == null)
			purchaseList = new ArrayList();

		if (!purchaseList.contains(purchase))
		{
			purchaseList.add(purchase);
		}
	}

	/**
	 * Matches on the purchase's b() value. When the list is non-empty but nothing matches, the
	 * first purchase is returned; null comes back only when the list is null or empty.
	 */
	public j_2 findPurchase(String sku)
	{
		if (purchaseList != null && !purchaseList.isEmpty())
		{
			for (Object item : purchaseList)
			{
				j_2 purchase = (j_2) item;
				if (purchase.b().equals(sku))
					return purchase;
			}
			return (j_2) purchaseList.get(0);
		}
		return null;
	}

	public ImmutableList getBillingState()
	{
		return billingState;
	}

	/**
	 * Same lookup as findPurchase: a match on b(), else the first entry, else null for a null or
	 * empty list.
	 */
	public SkuDetails findSkuDetails(String sku)
	{
		if (skuDetailsList != null && !skuDetailsList.isEmpty())
		{
			for (Object item : skuDetailsList)
			{
				SkuDetails skuDetails = (SkuDetails) item;
				if (skuDetails.b().equals(sku))
					return skuDetails;
			}
			return (SkuDetails) skuDetailsList.get(0);
		}
		return null;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setMinDate(DateTime min)
	{
		minDate = min;
	}

	public void setMaxDate(DateTime max)
	{
		maxDate = max;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setSkuDetailsList(List skuDetailsList)
	{
		this.skuDetailsList = skuDetailsList;
	}

	public void setBillingState(ImmutableList billingState)
	{
		this.billingState = billingState;
	}

	public String getLocationName()
	{
		return locationName;
	}

	public void setLocationName(String locationName)
	{
		this.locationName = locationName;
	}

	/**
	 * Resets the two parameter databases and the watched journeys, then reloads timetable info in
	 * CommonDb; each getter creates its database first if needed.
	 */
	public void closeDatabases()
	{
		getFdParamsDb().reset();
		getFjParamsDb().reset();
		getWatchedJourneysDb().reset();
		getCommonDb().updateTtInfoFromFile();
	}

	public AnalyticsTracker getEngineHolder()
	{
		return engineHolder;
	}

	/**
	 * Synchronized lazy creation, so concurrent callers share one CommonDb; getCppEngine takes the
	 * same monitor and calls this while holding it.
	 */
	public synchronized CommonDb getCommonDb()
	{
		if (commonDb == null)
		{
			Logger.logDebug(TAG, "Before creating CommonDb");
			commonDb = new CommonDb(this);
			Logger.logDebug(TAG, "After creating CommonDb");
		}
		return commonDb;
	}

	/**
	 * Search mode 0 gives true, 1 false, 3 true unless the system night mode is on, and 2 true
	 * only between today's sunrise and sunset at a fixed point (49.8, 15.5) in the Europe/Prague
	 * zone. Any other mode gives true.
	 */
	public boolean isDarkTheme()
	{
		if (getCommonDb().getSearchMode() == 3)
		{
			int uiMode = getAndroidContext().getResources().getConfiguration().uiMode;
			return (uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
		}
		else if (getCommonDb().getSearchMode() == 0)
		{
			return true;
		}
		else if (getCommonDb().getSearchMode() == 1)
		{
			return false;
		}
		else if (getCommonDb().getSearchMode() == 2)
		{
			GeoLocation geoLocation = new GeoLocation("49.8", "15.5");
			SunTimes sunTimes = new SunTimes(geoLocation, "Europe/Prague");
			Calendar get = sunTimes.getSunrise(Calendar.getInstance());
			Calendar set = sunTimes.getSunset(Calendar.getInstance());

			// The first value is today's sunrise and the second today's sunset; the flag is true
			// when now lies after the first and before the second.
			DateTime currToday = new DateTime(get);
			DateTime currWeekStart = new DateTime(set);

			return currToday.isBeforeNow() && currWeekStart.isAfterNow();
		}
		else
			return true;
	}

	/**
	 * A true isDarkTheme result selects the Light styles and false the Dark ones; dialog picks the
	 * Dialog variant of either.
	 */
	public int getThemeResId(boolean dialog)
	{
		if (isDarkTheme())
		{
			if (dialog)
				return R.style.AppTheme_Dialog_Light;
			else
				return R.style.AppTheme_Light;
		}
		else
		{
			if (dialog)
				return R.style.AppTheme_Dialog_Dark;
			else
				return R.style.AppTheme_Dark;
		}
	}

	/**
	 * Each database getter builds its object once on first call and returns the same instance
	 * afterwards, under the instance monitor.
	 */
	public synchronized FdParamsDb getFdParamsDb()
	{
		if (fdParamsDb == null)
		{
			Logger.logDebug(TAG, "Before creating FdParamsDb");
			fdParamsDb = new FdParamsDb(this);
			Logger.logDebug(TAG, "After creating FdParamsDb");
		}
		return fdParamsDb;
	}

	public synchronized FjParamsDb getFjParamsDb()
	{
		if (fjParamsDb == null)
		{
			Logger.logDebug(TAG, "Before creating FjParamsDb");
			fjParamsDb = new FjParamsDb(this);
			Logger.logDebug(TAG, "After creating FjParamsDb");
		}
		return fjParamsDb;
	}

	public synchronized WatchedJourneysDb getWatchedJourneysDb()
	{
		if (watchedJourneysDb == null)
		{
			Logger.logDebug(TAG, "Before creating WatchedJourneysDb");
			watchedJourneysDb = new WatchedJourneysDb(this);
			Logger.logDebug(TAG, "After creating WatchedJourneysDb");
		}
		return watchedJourneysDb;
	}

	public synchronized SavedJourneysDb getSavedJourneysDb()
	{
		if (savedJourneysDb == null)
		{
			Logger.logDebug(TAG, "Before creating SavedJourneysDb");
			savedJourneysDb = new SavedJourneysDb(this);
			Logger.logDebug(TAG, "After creating SavedJourneysDb");
		}
		return savedJourneysDb;
	}

	public synchronized TicketsHistoryDb getTicketsHistoryDb()
	{
		if (ticketsHistoryDb == null)
		{
			Logger.logDebug(TAG, "Before creating TicketsHistoryDb");
			ticketsHistoryDb = new TicketsHistoryDb(this);
			Logger.logDebug(TAG, "After creating TicketsHistoryDb");
		}
		return ticketsHistoryDb;
	}

	public synchronized MapPinCache getMapPinCache()
	{
		if (mapPinCache == null)
		{
			Logger.logDebug(TAG, "Before creating MapPinCache");
			mapPinCache = new MapPinCache(this);
			Logger.logDebug(TAG, "After creating MapPinCache");
		}
		return mapPinCache;
	}

	public int getLanguageMode()
	{
		return languageMode;
	}

	public void setLanguageMode(int languageMode)
	{
		this.languageMode = languageMode;
	}

	public DateTime getMinDate()
	{
		return minDate;
	}

	public DateTime getMaxDate()
	{
		return maxDate;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public Context getContext()
	{
		return context;
	}

	public Context getAppContext()
	{
		return context;
	}

	public Context getCurrentContext()
	{
		return context;
	}

	public String getLangCode()
	{
		return getLanguage();
	}

	public String getLanguageCode()
	{
		return getLanguage();
	}

	/** The install id, as getTitle gives it, describes the client to the servers. */
	public String getClientId()
	{
		return getTitle();
	}

	public String getClientDesc()
	{
		return getTitle();
	}

	public String getCountryCode()
	{
		return getCountry();
	}

	public String getConfigDesc()
	{
		return getCountry();
	}

	public String getInstallId()
	{
		return getCommonDb().getInstallId();
	}

	/** The install id, which names this device to the shop. */
	public String getAccountToken()
	{
		return getInstallId();
	}

	/** The logged-in customer is kept in the common database. */
	public CommonDb getLoginData()
	{
		return getCommonDb();
	}

	public CommonDb getCustomerState()
	{
		return getCommonDb();
	}

	/** The settings are kept in the common database. */
	public CommonDb getSettings()
	{
		return getCommonDb();
	}

	public CommonDb getDb()
	{
		return getCommonDb();
	}

	public void setBuyingBackTicket(boolean buyingBackTicket)
	{
		this.buyingBackTicket = buyingBackTicket;
	}

	public CommonDb getPrefs()
	{
		return getCommonDb();
	}

	public CommonDb getPreferences()
	{
		return getCommonDb();
	}

	public AnalyticsTracker getTracker()
	{
		return engineHolder;
	}

	public AnalyticsTracker getAnalytics()
	{
		return engineHolder;
	}

	public int getThemeId(boolean dialog)
	{
		return getThemeResId(dialog);
	}

	/** The colour variants of the screens follow the same flag as getThemeResId. */
	public boolean isLightTheme()
	{
		return isDarkTheme();
	}

	public boolean isDarkMode()
	{
		return isDarkTheme();
	}

	public boolean isNightMode()
	{
		return isDarkTheme();
	}

	public boolean getColorScheme()
	{
		return isDarkTheme();
	}

	public boolean getDelayStyle()
	{
		return isDarkTheme();
	}

	public boolean getDelayStyleOption()
	{
		return isDarkTheme();
	}

	public boolean isActive()
	{
		return enabled;
	}

	public int getAppMode()
	{
		return getLanguageMode();
	}

	/** The app-wide task executor, made on first use. */
	public synchronized cz.welnorex.jizdnirady.lib.task.TaskRunner getTaskRunner()
	{
		return taskRunner != null ? taskRunner : (taskRunner = new cz.welnorex.jizdnirady.lib.task.TaskRunner(this));
	}

	public cz.welnorex.jizdnirady.lib.task.TaskRunner taskRunner;

	/** The native engine, under the names the screens reach it by. */
	public CppEngine getExecutor()
	{
		return getCppEngine();
	}

	public CppEngine getCppExecutor()
	{
		return getCppEngine();
	}

	public CppEngine getDataFiles()
	{
		return getCppEngine();
	}

	public CppEngine getCppData()
	{
		return getCppEngine();
	}

	public CppEngine getCppDataManager()
	{
		return getCppEngine();
	}

	public CppEngine getOfflineDataEngine()
	{
		return getCppEngine();
	}

	public CppEngine getCommonData()
	{
		return getCppEngine();
	}

	public CppEngine getDataManager()
	{
		return getCppEngine();
	}

	public CppEngine getDbHolder()
	{
		return getCppEngine();
	}

	public CppEngine getConnectionHolder()
	{
		return getCppEngine();
	}

	public WatchedJourneysDb getWatchedJourneys()
	{
		return getWatchedJourneysDb();
	}

	public WatchedJourneysDb getWatchedJourneysStore()
	{
		return getWatchedJourneysDb();
	}

	public TicketsHistoryDb getTicketHistory()
	{
		return getTicketsHistoryDb();
	}

	/**
	 * Same lazy pattern as the other database getters, without the debug logging.
	 */
	public synchronized RegionalTicketsDb getRegionsStore()
	{
		if (regionalTicketsDb == null)
			regionalTicketsDb = new RegionalTicketsDb(this);
		return regionalTicketsDb;
	}

	public RegionalTicketsDb getSpecialOffers()
	{
		return getRegionsStore();
	}

	/** New timetable data replaces the engine's data file, so the cached databases are reloaded. */
	public void onOfflineDataUpdated()
	{
		closeDatabases();
	}

	public void addProductDetails(j_2 purchase)
	{
		addPurchase(purchase);
	}

	public j_2 getProductDetails(String sku)
	{
		return findPurchase(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return findSkuDetails(sku);
	}

	/**
	 * Stores one handle in both fields; getTicketHandle and getUserId read only connHandleThere.
	 */
	public void setTicketHandle(int handle)
	{
		connHandleThere = backTicketHandle = handle;
	}

	public int getTicketHandle()
	{
		return connHandleThere;
	}

	/** The outbound connection's handle, under the name the alternative offers screen reads. */
	public int getUserId()
	{
		return connHandleThere;
	}

	public void setOpenedFromTicket(boolean openedFromTicket)
	{
		this.openedFromTicket = openedFromTicket;
	}

	public String getSavedEtd()
	{
		return savedEtd;
	}

	public void setSavedEtd(String savedEtd)
	{
		this.savedEtd = savedEtd;
	}
}
