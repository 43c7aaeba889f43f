/*
 * Sets up the ad SDK and holds its global settings. init stores the caller's flags, builds the
 * initialize use case and the consent source, then launches a background sync whose success
 * updates uniqueViewIdForPlacement. atLeastOneVendorEnabled reads the stored consent, and
 * resetScreenId clears AdViewHolder's cached id for a page.
 */
package cz.welnorex.ads

import android.content.Context
import cz.welnorex.ads.data.datasource.local.IConsentInfoDataSource
import cz.welnorex.ads.di.WelnorexModule
import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.usecase.InitializeDataUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.core.KoinApplication

object WelnorexAds {
    private lateinit var consentInfoDataSource: IConsentInfoDataSource

    var buildNumber: Int = 0

    internal lateinit var initializeDataUseCase: InitializeDataUseCase

    var visibilityTrackingEnabled: Boolean = true

    var uniqueViewIdForPlacement: Boolean = true

    /**
     * Base URL of the ad service; the config API is built on it at its first use. A successful
     * InitializeHelper sync replaces it with the configured server name.
     */
    var baseUrl: String = "https://ads-service.example/exportapi/"

    var passback: Int = 0

    /** The SDK's own Koin application, which AdsKoinComponent resolves from. */
    lateinit var koinApplication: KoinApplication

    /**
     * Runs on Dispatchers.IO, so init returns before the sync ends; a non-success result keeps the
     * current uniqueViewIdForPlacement.
     */
    private fun initApp(welnorexId: String?) {
        MainScope().launch(Dispatchers.IO) {
            initializeDataUseCase.execute(welnorexId).let { result ->
                if (result is Result.Success) {
                    uniqueViewIdForPlacement = result.data.uniqueViewIdForPlacement
                }
            }
        }
    }

    /**
     * True when the vendor consent string holds any "1"; calling it before init throws, since
     * consentInfoDataSource is lateinit.
     */
    fun atLeastOneVendorEnabled(): Boolean {
        return consentInfoDataSource.getVendorsConsent().contains("1")
    }

    fun init(context: Context, buildNumber: Int, visibilityTrackingEnabled: Boolean = true) {
        this.visibilityTrackingEnabled = visibilityTrackingEnabled
        initializeDataUseCase = InitializeDataUseCase(context)
        consentInfoDataSource = WelnorexModule.provideConsentInfoDataSource(context)
        this.buildNumber = buildNumber

        val welnorexId = context.getString(R.string.welnorex_ads_id)

        // Must come after the assignments above, because the launched coroutine uses
        // initializeDataUseCase.
        initApp(welnorexId)
    }

    /**
     * Forgets the page's cached id, so the next viewIdForScreenId call for it draws a fresh random
     * one.
     */
    fun resetScreenId(screenId: String) {
        AdViewHolder.screenViewIdMap.remove(screenId)
    }
}
