/*
 * Persists a config. Scalar settings go to AdPrefs, named groups go to the group table, and each
 * group's definitions go to the definition table. Definitions take their list index as order,
 * which AdDefinitionDataSource queries by position.
 */
package cz.welnorex.ads.data.datasource.local

import cz.welnorex.ads.data.db.AppDatabase
import cz.welnorex.ads.data.db.entity.AdDefinitionLocal
import cz.welnorex.ads.data.db.entity.AdGroupLocal
import cz.welnorex.ads.data.pref.AdPrefs
import cz.welnorex.ads.domain.datasource.config.ISaveAdConfigDataSource
import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.entity.config.AdConfigTO

class SaveAdConfigLocalDataSource(
    private val db: AppDatabase,
    private val adPrefs: AdPrefs
) :
    ISaveAdConfigDataSource() {

    override suspend fun execute(params: AdConfigTO?): Result<Unit> {
        params ?: return Result.Error()
        adPrefs.run {
            serverName = params.serverName
            // passbackTry, adProvider and uniqueViewIdForPlacement fall back to values read from
            // AdPrefs itself. serverName and siteName are written exactly as received, null
            // included.
            passbackTry = params.passbackTry ?: AdPrefs.passbackTry
            adProvider = params.addProvider ?: AdPrefs.adProvider
            siteName = params.siteName
            uniqueViewIdForPlacement = params.uniqueViewIdForPlacement
                ?: AdPrefs.uniqueViewIdForPlacement
        }
        val groups = params.adGroups
        // Groups without a name are dropped. The stored unit id prefers adManagerUnitId over
        // adUnitId, and branding defaults to true when unspecified.
        groups?.filter { it?.name != null }?.map {
            it!!.run {
                AdGroupLocal(
                    name!!,
                    adManagerUnitId ?: adUnitId,
                    mainPositionAdId,
                    isMainPositionBranding ?: true
                )
            }
        }?.let {
            db.adGroupDao().insertAdGroup(it)
        }
        // The same name filter applies here, and each definition's order is its index. A group's
        // first definition gets order 0, its second order 1.
        groups?.filter { it?.name != null }?.flatMap {
            it?.group.orEmpty()
                .mapIndexed { index, adDefinitionTO ->
                    AdDefinitionLocal(
                        adDefinitionTO?.area!!,
                        adDefinitionTO.size,
                        it!!.name!!,
                        index
                    )
                }
        }?.let {
            // Old definitions are cleared before the insert, so the table holds only this config's
            // entries. When adGroups is null this block is skipped and the old definitions stay.
            db.adDefinitionDao().delete()
            db.adDefinitionDao().insertAdDefinition(it)
        }
        return Result.Success(Unit)
    }

}
