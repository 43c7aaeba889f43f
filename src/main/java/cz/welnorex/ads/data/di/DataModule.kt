/*
 * Registers the SDK's data-layer bindings in Koin: the Retrofit client for IAdsApi, the AdPrefs
 * preferences object, the Room database, and each domain data-source interface bound to its local
 * or remote implementation. Local and remote data sources take their dependencies through get(),
 * which resolves them by type from this same graph, while the AdPrefs and database entries need a
 * Context from it.
 */
package cz.welnorex.ads.data.di

import androidx.room.Room

import cz.welnorex.ads.data.api.IAdsApi
import cz.welnorex.ads.data.datasource.local.AdDefinitionDataSource
import cz.welnorex.ads.data.datasource.local.AdSimplifiedConfigDataSource
import cz.welnorex.ads.data.datasource.local.AdUnitIdLocalDataSource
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

import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DataModule  {

    /**
     * Each single is built at most once per Koin application, on first request, and then shared by
     * every caller.
     */
    val dataModule = module {
        single<IAdsApi> {
            // The Gson converter turns JSON bodies into the IAdsApi return types; Retrofit only
            // accepts a base URL that ends in a slash.
            Retrofit.Builder()
                .baseUrl("https://servis.example/exportapi/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IAdsApi::class.java)
        }
        single<AdPrefs> {
            // The preferences library must be initialised with a context before AdPrefs is used
            if (!Kotpref.isInitialized) {
                // get() here resolves a Context, and the isInitialized check keeps a second
                // resolution from initialising the library again.
                Kotpref.init(get())
            }
            AdPrefs
        }
        single<AppDatabase>() {
            // MIGRATION_1_2 lets a version-1 database file open under the current schema; without
            // it, Room would fail on open.
            Room.databaseBuilder(get(), AppDatabase::class.java, "ads-sdk-db")
                .addMigrations(MIGRATION_1_2)
                .build()
        }

        // Both arguments are resolved by their parameter types, so each type needs a binding in a
        // loaded module.
        single<ISaveAdConfigDataSource>() { SaveAdConfigLocalDataSource(get(), get()) }
        single<IAdConfigDataSource>() {
            AdConfigRemoteDataSource(get())
        }
        single<IWelnorexAdDataSource>() { WelnorexAdDataSource() }
        single<IAdDefinitionDataSource>() {
            AdDefinitionDataSource(get())
        }
        single<ISimpleAdConfigDataSource>() {
            AdSimplifiedConfigDataSource(get())
        }
        single<IAdUnitIdDataSource>() {
            AdUnitIdLocalDataSource(get())
        }
        single<IImpressionsPingDataSource>() { ImpressionsPingDataSource() }
        single<ITrackAdVisibilityDataSource>() { TrackAdVisibilityDataSource() }
    }
}
