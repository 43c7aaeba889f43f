/*
 * Declares a suspending data source that yields one Ad for the slot described by Params;
 * sectionName and site may be null.
 */
package cz.welnorex.ads.domain.datasource.ad

import cz.welnorex.ads.domain.datasource.IDataSource
import cz.welnorex.ads.domain.entity.ad.Ad

abstract class IWelnorexAdDataSource : IDataSource<IWelnorexAdDataSource.Params, Ad>() {
    data class Params(
        val sectionName: String?,
        val size: String,
        val url: String,
        val position: Int,
        val group: String,
        val site: String?
    )
}
