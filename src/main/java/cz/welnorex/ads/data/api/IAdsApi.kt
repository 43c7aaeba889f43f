package cz.welnorex.ads.data.api

import cz.welnorex.ads.data.api.entity.Result
import cz.welnorex.ads.data.api.entity.config.AdConfigRemote
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The ad service's export API, relative to its base URL.
 */
interface IAdsApi {
    /** The ad configuration of the app registered under [welnorexId]. */
    @GET("config")
    suspend fun getAdConfig(@Query("id") welnorexId: String): Result<AdConfigRemote>
}
