/*
 * Declares an abstract data source that takes a name and forceSquare flag and yields a Result
 * wrapping an AdGroupTO.
 */
package cz.welnorex.ads.domain.datasource.adgroup

import cz.welnorex.ads.domain.datasource.IDataSource
import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.entity.config.AdGroupTO

abstract class IAdUnitIdDataSource : IDataSource<IAdUnitIdDataSource.Params, Result<AdGroupTO>>() {
    /**
     * Input for each lookup; subclasses decide how name and forceSquare are used.
     */
    data class Params(
        val name: String,
        val forceSquare: Boolean
    )
}
