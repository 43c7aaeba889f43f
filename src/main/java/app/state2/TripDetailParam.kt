/*
 * Bundles the trip detail query parameter and search time with connectionTrainInfo and auxDesc,
 * both possibly null.
 */
package app.state2

import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo
import cz.welnorex.jizdnirady.crws.CrwsTrains
import time.DateTime

data class TripDetailParam(
        val param: CrwsTrains.ICrwsGetTripDetailParam,
        val searchTime: DateTime,
        val connectionTrainInfo: CrwsConnectionTrainInfo?,
        val auxDesc: String?)
