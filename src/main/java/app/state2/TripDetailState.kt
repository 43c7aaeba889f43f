/*
 * Holds the same four inputs as TripDetailParam, read-only, alongside mutable train, delay and
 * ordering results and a scroll position.
 */
package app.state2

import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo
import cz.welnorex.jizdnirady.crws.CrwsDelay.CrwsDelayQueryResult
import cz.welnorex.jizdnirady.crws.CrwsTrains
import cz.welnorex.jizdnirady.fragment.TripDetailFragment
import time.DateTime

data class TripDetailState(
        val param: CrwsTrains.ICrwsGetTripDetailParam,
        val optConnectionTrainInfo: CrwsConnectionTrainInfo?,
        val searchTime: DateTime,
        val auxDesc: String?,
        var optTrainResult: CrwsTrains.ICrwsGetTripDetailResult?,
        var optDelayResult: CrwsDelayQueryResult?,
        var optOrderingResult: TripDetailFragment.OrderingResult?,
        var scrollPosition: Int
) {
    /**
     * Starts with all three results null and scrollPosition 0; each result stays null until
     * something assigns it.
     */
    constructor(
            param: CrwsTrains.ICrwsGetTripDetailParam,
            optConnectionTrainInfo: CrwsConnectionTrainInfo?,
            searchTime: DateTime,
            auxDesc: String?
    ) : this(param, optConnectionTrainInfo, searchTime, auxDesc, null, null, null, 0)
}
