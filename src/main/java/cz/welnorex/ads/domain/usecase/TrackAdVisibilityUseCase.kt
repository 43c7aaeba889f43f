/*
 * Reports ad visibility by combining the caller's ad details with the server name read from the
 * stored ad config, then passing them to the tracking data source. Both branches return
 * Result.Success(Unit), so callers never see the tracking data source's result.
 */
package cz.welnorex.ads.domain.usecase

import android.content.Context
import cz.welnorex.ads.di.WelnorexModule
import cz.welnorex.ads.domain.datasource.ad.ITrackAdVisibilityDataSource
import cz.welnorex.ads.domain.datasource.config.ISimpleAdConfigDataSource
import cz.welnorex.ads.domain.entity.Result

internal class TrackAdVisibilityUseCase(
    context: Context,
    private val trackAdVisibilityDataSource: ITrackAdVisibilityDataSource = WelnorexModule.provideTrackAdVisibilityDataSource(),
    private val adConfigDataSource: ISimpleAdConfigDataSource = WelnorexModule.provideISimpleAdConfigDataSource(context)
) : IUseCase<TrackAdVisibilityUseCase.Params, Unit>() {

    override suspend fun execute(params: Params?): Result<Unit> {
        return if (params != null) {
            // The server name comes from the stored config; if the config has none, an empty
            // string is sent.
            val server = adConfigDataSource.execute().serverName.orEmpty()
            // The arguments are positional, and server goes between sectionName and site.
            val dataSourceParams = ITrackAdVisibilityDataSource.Params(
                params.fcid,
                params.area,
                params.size,
                params.sectionName,
                server,
                params.site
            )
            trackAdVisibilityDataSource.execute(dataSourceParams)
            Result.Success(Unit)
        } else {
            // Null params skip tracking entirely but still report success.
            Result.Success(Unit)
        }
    }

    internal data class Params(
        val fcid: String,
        val area: String,
        val size: String,
        val sectionName: String?,
        val site: String?
    )
}
