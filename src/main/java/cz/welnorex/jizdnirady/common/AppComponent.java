/*
 * Interface through which application-wide contexts, databases, the native engine, billing state,
 * and theme and language settings are reached. The static getInstance hands back the
 * CommonApplication itself.
 */
package cz.welnorex.jizdnirady.common;

import android.content.Context;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.cpp.CppEngine;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.SavedJourneysDb;

/**
 * The part of the application state that the databases, caches and trackers are built with.
 * CommonApplication implements it.
 */
public interface AppComponent {

	/**
	 * Holds a string resource id, not the text itself, so it has to be resolved through a Context
	 * such as getContext.
	 */
	int locale_iso_2 = R.string.locale_iso_2;

	int district = R.string.district;

	/**
	 * Being static, this can be called with no instance at hand; it simply forwards to
	 * CommonApplication.getInstance.
	 */
	static CommonApplication getInstance() {
		return CommonApplication.getInstance();
	}

	Context getContext();

	Context getAppContext();

	CommonDb getCommonDb();

	FdParamsDb getFdParamsDb();

	FjParamsDb getFjParamsDb();

	CommonDb getSettings();

	Context getCurrentContext();

	CppEngine getDataManager();

	ImmutableList getBillingState();

	SavedJourneysDb getSavedJourneysDb();

	int getLanguageMode();

	AnalyticsTracker getEngineHolder();

	CppEngine getCppEngine();

	boolean isDarkTheme();

	String getLanguageCode();
}
