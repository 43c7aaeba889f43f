/*
 * Fetches an ad config for the given input, saves it, and reduces it to an InitResult. Saving is
 * attempted only after the fetch succeeds. A failure at either step returns a bare Result.Error
 * with no detail about which step failed.
 */
package cz.welnorex.ads.domain.usecase

import android.content.Context
import cz.welnorex.ads.di.WelnorexModule
import cz.welnorex.ads.domain.datasource.config.IAdConfigDataSource
import cz.welnorex.ads.domain.datasource.config.ISaveAdConfigDataSource
import cz.welnorex.ads.domain.entity.Result

internal class InitializeDataUseCase(
    context: Context,
    private val adConfigRemoteDataSource: IAdConfigDataSource = WelnorexModule.provideIAdConfigDataSource(),
    private val saveAdConfigDataSource: ISaveAdConfigDataSource = WelnorexModule.provideISaveAdConfigDataSource(context)
) : IUseCase<String, InitResult>() {

    override suspend fun execute(input: String?): Result<InitResult> {
        val adConfigResult = adConfigRemoteDataSource.execute(input)

        if (adConfigResult !is Result.Success) {
            return Result.Error()
        }

        val adConfig = adConfigResult.data
        val saveResult = saveAdConfigDataSource.execute(adConfig)

        return if (saveResult is Result.Success) {
            // Missing config fields fall back to defaults: passback 0, an empty server name, and
            // unique view ids enabled. For example, a config with only serverName "s1" set gives
            // InitResult(0, "s1", true).
            Result.Success(
                InitResult(
                    adConfig.passbackTry ?: 0,
                    adConfig.serverName.orEmpty(),
                    adConfig.uniqueViewIdForPlacement ?: true
                )
            )
        } else {
            Result.Error()
        }
    }
}
