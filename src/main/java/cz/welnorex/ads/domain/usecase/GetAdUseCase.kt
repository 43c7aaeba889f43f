/*
 * Picks one ad for a list position, either as an AdMob unit id or as an ad fetched from the
 * configured ad server. execute reads the ad config first, and provider 0 with a vendor enabled
 * goes straight to getAdMobAd. Otherwise it loads the ad definition for the group and position,
 * then asks buildUrl for a request URL and retries with passback numbers. Most failures fall back
 * to AdMob unless forceWelnorexAds is set. A served ad has its visibility URLs pinged before it is
 * returned.
 */
package cz.welnorex.ads.domain.usecase

import android.content.Context
import cz.welnorex.ads.WelnorexAds
import cz.welnorex.ads.di.WelnorexModule
import cz.welnorex.ads.domain.datasource.ad.IImpressionsPingDataSource
import cz.welnorex.ads.domain.datasource.ad.IWelnorexAdDataSource
import cz.welnorex.ads.domain.datasource.adgroup.IAdDefinitionDataSource
import cz.welnorex.ads.domain.datasource.adgroup.IAdUnitIdDataSource
import cz.welnorex.ads.domain.datasource.config.ISimpleAdConfigDataSource
import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.entity.ad.Ad
import cz.welnorex.ads.domain.entity.config.AdConfigTO
import cz.welnorex.ads.domain.entity.config.AdDefinitionTO
import cz.welnorex.ads.domain.entity.config.AdGroupTO

/**
 * Each data source defaults to its WelnorexModule provider built from the context, and passing one
 * in replaces it.
 */
class GetAdUseCase internal constructor(
    context: Context,
    private val adUnitIdDataSource: IAdUnitIdDataSource = WelnorexModule.provideIAdUnitIdDataSource(context),
    private val adConfigDataSource: ISimpleAdConfigDataSource = WelnorexModule.provideISimpleAdConfigDataSource(
        context
    ),
    private val welnorexAdDataSource: IWelnorexAdDataSource = WelnorexModule.provideIWelnorexAdDataSource(),
    private val adDefinitionDataSource: IAdDefinitionDataSource = WelnorexModule.provideIAdDefinitionDataSource(
        context
    ),
    private val pingDataSource: IImpressionsPingDataSource = WelnorexModule.provideIImpressionsPingDataSource()
) : IUseCase<GetAdUseCase.Params, Ad>() {

    /**
     * position 0 counts as the main position in getAdMobAd, and forceWelnorexAds turns off every
     * AdMob fallback in execute.
     */
    data class Params(
        val buildNumber: Int,
        val position: Int,
        val adGroup: String,
        val forceWelnorexAds: Boolean = false,
        val oriskeywords: String? = null,
        val viewId: Int,
        val sectionName: String? = null,
        val siteName: String? = null,
        val noInterscroller: Boolean
    )

    override suspend fun execute(params: Params?): Result<Ad> {
        /**
         * With no params there is no position to report, so -1 is used.
         */
        params ?: return Result.Success(Ad.NoAd(-1))

        val adConfig = adConfigDataSource.execute()

        // Provider 0 serves ads through AdMob
        if (adConfig.addProvider != null && adConfig.addProvider == 0 && WelnorexAds.atLeastOneVendorEnabled() && !params.forceWelnorexAds) {
            return getAdMobAd(params.noInterscroller, params.adGroup, params)
        }

        val serverName = adConfig.serverName

        val adDefinition = adDefinitionDataSource.execute(IAdDefinitionDataSource.Params(params.adGroup, params.position, params.noInterscroller))

        /**
         * A non-blank siteName from the params wins; otherwise the config value is used, which may
         * itself be null.
         */
        val siteName: String? = if (params.siteName.isNullOrBlank()) adConfig.siteName else params.siteName

        /**
         * Without a server name or an ad definition no request URL can be built.
         */
        if (serverName == null || adDefinition == null) {
            return if (!params.forceWelnorexAds) {
                getAdMobAd(params.noInterscroller, params.adGroup, params)
            } else {
                Result.Success(Ad.NoAd(params.position))
            }
        }

        // Retry with increasing passback numbers until an ad is served or the tries run out
        var i = 0
        var ad: Ad
        do {
            // The first try sends no passback, later tries send 1, 2 and so on; with passbackTry 3
            // that gives null, 1, 2, and a null or 0 passbackTry still makes one request because
            // of the do-while.
            val passback: Int? = if (i == 0) null else i
            val src = buildUrl(params, adConfig, adDefinition, passback)

            ad = welnorexAdDataSource.execute(IWelnorexAdDataSource.Params(params.sectionName, adDefinition.size.orEmpty(), src, params.position, params.adGroup, siteName))

            i += 1
        } while (i < (adConfig.passbackTry ?: 1) && ad is Ad.NoAd)

        if (ad is Ad.NoAd) {
            return if (!params.forceWelnorexAds) {
                getAdMobAd(params.noInterscroller, params.adGroup, params)
            } else {
                Result.Success(ad)
            }
        }

        /**
         * Only Widesquare and Interscroller carry visibility URLs; any other ad is pinged with
         * null.
         */
        val visibilityUrls: List<String>? = when (ad) {
            is Ad.Widesquare -> ad.visibilityUrls
            is Ad.Interscroller -> ad.visibilityUrls
            else -> null
        }
        pingDataSource.execute(visibilityUrls)
        return Result.Success(ad)
    }

    private suspend fun getAdMobAd(noInterscroller: Boolean, adGroup: String, params: Params): Result<Ad> {
        val adUnitIdResult = adUnitIdDataSource.execute(IAdUnitIdDataSource.Params(adGroup, noInterscroller))

        return if (adUnitIdResult is Result.Success) {
            // A missing id for the chosen slot gives Result.Error, while a failed lookup gives
            // NoAd.
            val adUnitId: String? = if (params.position == 0) {
                adUnitIdResult.data.mainPositionAdId
            } else {
                adUnitIdResult.data.adUnitId
            }

            adUnitId?.let {
                Result.Success(Ad.AdMob(
                    adUnitId = it,
                    position = params.position,
                    isBranding = params.position == 0 && adUnitIdResult.data.isMainPositionBranding == true
                ))
            } ?: Result.Error()
        } else {
            Result.Success(Ad.NoAd(params.position))
        }
    }

    /**
     * Builds a path of slash-separated key=value segments, and blank optional values drop their
     * whole segment.
     */
    private fun buildUrl(params: Params, adConfig: AdConfigTO, adDefinition: AdDefinitionTO, passback: Int?): String {
        val siteName: String? = if (params.siteName.isNullOrBlank()) {
            if (adConfig.siteName.isNullOrBlank()) {
                ""
            } else {
                "/site=${adConfig.siteName}"
            }
        } else {
            "/site=${params.siteName}"
        }

        val sectionName: String? = if (params.sectionName.isNullOrBlank()) {
            ""
        } else {
            "/section=${params.sectionName}"
        }

        // Extra keywords follow consent_none after a comma, so "a" yields "consent_none,a".
        val oriskeywords: String? = if (params.oriskeywords.isNullOrBlank()) {
            ""
        } else {
            ",${params.oriskeywords}"
        }

        val serverName = adConfig.serverName
        // A new value from 0 to 9,999,999 on each call, so each passback retry sends a different
        // one.
        val randomValue = Math.floor(Math.random() * 10_000_000).toInt()
        val viewId = params.viewId
        val area = adDefinition.area ?: ""

        // serverName is joined to "tserver" with no separator, and the display size is always sent
        // as 1080x1920.
        return serverName +
                "tserver/random=" + randomValue +
                "/viewid=" + viewId +
                siteName +
                sectionName +
                "/oriskeywords=consent_none$oriskeywords" +
                "/source=app/dev_display_width=1080/dev_display_height=1920/area=${area}" +
                "/size=" + adDefinition.size.orEmpty() +
                "/dev_os=ANDROID" +
                (passback?.let { "/passback=$it" }.orEmpty()) +
                "/build_number=" + params.buildNumber
    }
}
