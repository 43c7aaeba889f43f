/*
 * Declares a suspending data source that looks up an AdDefinitionTO by group and position, and its
 * result is nullable, so callers must handle a missing definition.
 */
package cz.welnorex.ads.domain.datasource.adgroup

import cz.welnorex.ads.domain.datasource.IDataSource
import cz.welnorex.ads.domain.entity.config.AdDefinitionTO

abstract class IAdDefinitionDataSource : IDataSource<IAdDefinitionDataSource.Params, AdDefinitionTO?>() {

    data class Params(
        val group: String,
        val position: Int,
        val noInterscroller: Boolean
    )
}
