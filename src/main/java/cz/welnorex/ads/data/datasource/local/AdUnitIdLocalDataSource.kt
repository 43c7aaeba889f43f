/*
 * Reads a stored ad group by name from the local database and wraps it as a Result.
 */
package cz.welnorex.ads.data.datasource.local

import cz.welnorex.ads.data.db.AppDatabase
import cz.welnorex.ads.domain.datasource.adgroup.IAdUnitIdDataSource
import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.entity.config.AdGroupTO

class AdUnitIdLocalDataSource(private val db: AppDatabase) :
    IAdUnitIdDataSource() {

    override suspend fun execute(params: Params?): Result<AdGroupTO> {
        params?.let {
            db.adGroupDao().getAdGroupLocal(it.name)?.let {
                // Both unit id fields come from the one stored adUnitId. Branding is turned off
                // whenever forceSquare is set: stored true with forceSquare true gives false.
                // Definitions stay empty here because they are looked up per position.
                return Result.Success(
                    AdGroupTO(
                        name = it.name,
                        adUnitId = it.adUnitId,
                        adManagerUnitId = it.adUnitId,
                        mainPositionAdId = it.mainAdUnitId,
                        isMainPositionBranding = it.mainPositionBranding && !params.forceSquare,
                        group = emptyList()
                    )
                )
            }
        }
        // Reached for null params or when no group has that name.
        return Result.Error()
    }

}
