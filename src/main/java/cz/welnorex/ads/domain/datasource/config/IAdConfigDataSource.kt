package cz.welnorex.ads.domain.datasource.config

import cz.welnorex.ads.domain.datasource.IDataSource
import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.entity.config.AdConfigTO

/**
 * Fetches the ad configuration of the app id given as params.
 */
abstract class IAdConfigDataSource : IDataSource<String, Result<AdConfigTO>>()
