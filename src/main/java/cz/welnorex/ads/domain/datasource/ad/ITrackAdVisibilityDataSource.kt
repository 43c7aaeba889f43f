/*
 * Declares a suspending data source that reports an ad slot's visibility from the details held in
 * Params.
 */
package cz.welnorex.ads.domain.datasource.ad

import cz.welnorex.ads.domain.datasource.IDataSource
import kotlin.Unit as TrackingResult

/**
 * TrackingResult is an import alias of Unit, so execute returns no value to the caller.
 */
abstract class ITrackAdVisibilityDataSource : IDataSource<ITrackAdVisibilityDataSource.Params, TrackingResult>() {
    data class Params(
        val fcid: String,
        val area: String,
        val size: String,
        val sectionName: String?,
        val baseUrl: String,
        val siteName: String?
    )
}
