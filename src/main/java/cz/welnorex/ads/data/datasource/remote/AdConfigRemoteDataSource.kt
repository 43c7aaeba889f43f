/*
 * Fetches the ad config for the given parameter string from the API, maps the response data to
 * AdConfigTO and wraps it in a Result.
 */
package cz.welnorex.ads.data.datasource.remote

import cz.welnorex.ads.data.api.IAdsApi
import cz.welnorex.ads.data.mapper.AdConfigRemoteTOMapper
import cz.welnorex.ads.data.util.safeApiCallToObject
import cz.welnorex.ads.domain.datasource.config.IAdConfigDataSource
import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.entity.config.AdConfigTO

class AdConfigRemoteDataSource(private val api: IAdsApi) : IAdConfigDataSource() {

    override suspend fun execute(params: String?): Result<AdConfigTO> {
        params ?: return Result.Error()
        val remoteResult = safeApiCallToObject { api.getAdConfig(params) }
        // A null remote result hands null data to the mapper, and any null mapping becomes
        // Result.Error.
        return AdConfigRemoteTOMapper.INSTANCE.mapFrom(remoteResult?.data)?.let {
            Result.Success(it)
        } ?: Result.Error()
    }

}
