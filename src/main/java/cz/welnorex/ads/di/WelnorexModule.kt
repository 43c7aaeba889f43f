/*
 * Builds and caches the SDK's data-layer objects: a Retrofit client for the ads API, a Room
 * database, Kotpref-backed settings, default SharedPreferences and the data sources wrapped around
 * them. Each provide function creates its object on the first call, keeps it in a private nullable
 * field and returns that same object afterwards. Dependencies arrive through default arguments, so
 * a call such as provideISaveAdConfigDataSource(context) runs provideRoom and provideAdPrefs
 * first. Only the first call's arguments shape an object; later calls get the cached instance
 * whatever they pass.
 */
package cz.welnorex.ads.di

import android.content.Context

import androidx.preference.PreferenceManager
import androidx.room.Room

import cz.welnorex.ads.WelnorexAds
import cz.welnorex.ads.data.api.IAdsApi
import cz.welnorex.ads.data.datasource.local.AdDefinitionDataSource
import cz.welnorex.ads.data.datasource.local.AdSimplifiedConfigDataSource
import cz.welnorex.ads.data.datasource.local.AdUnitIdLocalDataSource
import cz.welnorex.ads.data.datasource.local.ConsentInfoDataSource
import cz.welnorex.ads.data.datasource.local.IConsentInfoDataSource
import cz.welnorex.ads.data.datasource.local.SaveAdConfigLocalDataSource
import cz.welnorex.ads.data.datasource.remote.AdConfigRemoteDataSource
import cz.welnorex.ads.data.datasource.remote.ImpressionsPingDataSource
import cz.welnorex.ads.data.datasource.remote.WelnorexAdDataSource
import cz.welnorex.ads.data.datasource.remote.TrackAdVisibilityDataSource
import cz.welnorex.ads.data.db.AppDatabase
import cz.welnorex.ads.data.db.MIGRATION_1_2
import cz.welnorex.ads.data.pref.AdPrefs
import cz.welnorex.ads.domain.datasource.ad.IImpressionsPingDataSource
import cz.welnorex.ads.domain.datasource.ad.IWelnorexAdDataSource
import cz.welnorex.ads.domain.datasource.ad.ITrackAdVisibilityDataSource
import cz.welnorex.ads.domain.datasource.adgroup.IAdDefinitionDataSource
import cz.welnorex.ads.domain.datasource.adgroup.IAdUnitIdDataSource
import cz.welnorex.ads.domain.datasource.config.IAdConfigDataSource
import cz.welnorex.ads.domain.datasource.config.ISaveAdConfigDataSource
import cz.welnorex.ads.domain.datasource.config.ISimpleAdConfigDataSource

import com.chibatching.kotpref.Kotpref

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object WelnorexModule {

    /**
     * Each field starts null and is filled once by its provide function; nothing here resets it,
     * so the objects live as long as the process.
     */
    private var adsApi: IAdsApi? = null
    private var appDatabase: AppDatabase? = null
    private var adConfigDataSource: IAdConfigDataSource? = null
    private var adDefinitionDataSource: IAdDefinitionDataSource? = null
    private var adUnitIdDataSource: IAdUnitIdDataSource? = null
    private var welnorexAdDataSource: IWelnorexAdDataSource? = null
    private var trackAdVisibilityDataSource: ITrackAdVisibilityDataSource? = null
    private var impressionsPingDataSource: IImpressionsPingDataSource? = null
    private var consentInfoDataSource: IConsentInfoDataSource? = null
    private var simpleAdConfigDataSource: ISimpleAdConfigDataSource? = null
    private var saveAdConfigDataSource: ISaveAdConfigDataSource? = null
    private var adPrefs: AdPrefs? = null

    /**
     * The base URL is read from WelnorexAds only when the client is first built, so a later change
     * to it does not reach this cached client.
     */
    private fun provideApi(): IAdsApi {
        if (adsApi == null) {
            // builds the API client with the base URL and a converter factory
            adsApi = Retrofit.Builder().baseUrl(WelnorexAds.baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
                .create(IAdsApi::class.java)
        }

        return checkNotNull(adsApi)
    }

    /**
     * The default api argument runs provideApi on every call, but its result is used only while
     * adConfigDataSource is still null.
     */
    fun provideIAdConfigDataSource(api: IAdsApi = provideApi()): IAdConfigDataSource {
        if (adConfigDataSource == null) {
            adConfigDataSource = AdConfigRemoteDataSource(api)
        }

        return checkNotNull(adConfigDataSource)
    }

    /**
     * When no appDatabase is passed, this source and the unit-id source share the single database
     * from provideRoom.
     */
    fun provideIAdDefinitionDataSource(context: Context, appDatabase: AppDatabase = provideRoom(context)): IAdDefinitionDataSource {
        if (adDefinitionDataSource == null) {
            adDefinitionDataSource = AdDefinitionDataSource(appDatabase)
        }

        return checkNotNull(adDefinitionDataSource)
    }

    fun provideIAdUnitIdDataSource(context: Context, appDatabase: AppDatabase = provideRoom(context)): IAdUnitIdDataSource {
        if (adUnitIdDataSource == null) {
            adUnitIdDataSource = AdUnitIdLocalDataSource(appDatabase)
        }

        return checkNotNull(adUnitIdDataSource)
    }

    /**
     * Needs both the database and the settings object; passing other instances after the first
     * call has no effect because the cached source is returned.
     */
    fun provideISaveAdConfigDataSource(
        context: Context,
        appDatabase: AppDatabase = provideRoom(context),
        prefs: AdPrefs = provideAdPrefs(context)
    ): ISaveAdConfigDataSource {
        if (saveAdConfigDataSource == null) {
            saveAdConfigDataSource = SaveAdConfigLocalDataSource(appDatabase, prefs)
        }

        return checkNotNull(saveAdConfigDataSource)
    }

    fun provideISimpleAdConfigDataSource(context: Context, prefs: AdPrefs = provideAdPrefs(context)): ISimpleAdConfigDataSource {
        if (simpleAdConfigDataSource == null) {
            simpleAdConfigDataSource = AdSimplifiedConfigDataSource(prefs)
        }

        return checkNotNull(simpleAdConfigDataSource)
    }

    /**
     * The context matters only on the first call; AdPrefs is itself a singleton object, so the
     * field mainly records that Kotpref setup has run.
     */
    fun provideAdPrefs(context: Context): AdPrefs {
        if (adPrefs == null) {
            // initializes the preference store once before first use
            if (!Kotpref.isInitialized) {
                // The delegates in AdPrefs read and write through the context given here, so this
                // has to run before any AdPrefs property is touched.
                Kotpref.init(context)
            }
            adPrefs = AdPrefs
        }

        return checkNotNull(adPrefs)
    }

    fun provideConsentInfoDataSource(context: Context): IConsentInfoDataSource {
        if (consentInfoDataSource == null) {
            // Consent data lives in the app's default SharedPreferences file, apart from the file
            // Kotpref uses for AdPrefs.
            consentInfoDataSource = ConsentInfoDataSource(PreferenceManager.getDefaultSharedPreferences(context))
        }

        // The message points callers to WelnorexAds.init(), but the throw happens only if the
        // field is still null after the assignment above.
        return consentInfoDataSource ?: throw IllegalArgumentException("WelnorexAds SDK not initialized call WelnorexAds.init()")
    }

    fun provideIImpressionsPingDataSource(): IImpressionsPingDataSource {
        if (impressionsPingDataSource == null) {
            impressionsPingDataSource = ImpressionsPingDataSource()
        }

        return checkNotNull(impressionsPingDataSource)
    }

    fun provideIWelnorexAdDataSource(): IWelnorexAdDataSource {
        if (welnorexAdDataSource == null) {
            welnorexAdDataSource = WelnorexAdDataSource()
        }

        return checkNotNull(welnorexAdDataSource)
    }

    /**
     * The file name fixes where data is stored; renaming it would open an empty database and leave
     * the old file behind.
     */
    fun provideRoom(context: Context): AppDatabase {
        if (appDatabase == null) {
            // Room needs a migration for each schema version step when it opens an older file;
            // MIGRATION_1_2 lets a version 1 file upgrade instead of failing to open.
            appDatabase =  Room.databaseBuilder(context, AppDatabase::class.java, "welnorex-ads-db")
                .addMigrations(MIGRATION_1_2)
                .build()
        }

        return checkNotNull(appDatabase)
    }

    fun provideTrackAdVisibilityDataSource(): ITrackAdVisibilityDataSource {
        if (trackAdVisibilityDataSource == null) {
            trackAdVisibilityDataSource = TrackAdVisibilityDataSource()
        }

        return checkNotNull(trackAdVisibilityDataSource)
    }
}
