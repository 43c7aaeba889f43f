/*
 * Builds an ad config only from values held in AdPrefs and ignores its parameter.
 */
package cz.welnorex.ads.data.datasource.local

import cz.welnorex.ads.data.pref.AdPrefs
import cz.welnorex.ads.domain.datasource.config.ISimpleAdConfigDataSource
import cz.welnorex.ads.domain.entity.config.AdConfigTO

class AdSimplifiedConfigDataSource(private val adPrefs: AdPrefs) :
    ISimpleAdConfigDataSource() {

    override suspend fun execute(params: Unit?): AdConfigTO =
        AdConfigTO(
            serverName = adPrefs.serverName,
            siteName = adPrefs.siteName,
            addProvider = adPrefs.adProvider,
            passbackTry = adPrefs.passbackTry,
            uniqueViewIdForPlacement = adPrefs.uniqueViewIdForPlacement,
            adGroups = null
        )

}
