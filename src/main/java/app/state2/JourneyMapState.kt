/*
 * Holds the journey map state: fixed inputs (ticket, from, to, search time) alongside a journey
 * result, trip positions, marker selection and traffic layer flag that are filled in later. Every
 * field is a var, so any of them may be replaced after construction.
 */
package app.state2

import cz.welnorex.jizdnirady.activity.JourneyMapActivity
import cz.welnorex.jizdnirady.crws.CrwsTrains
import cz.welnorex.jizdnirady.db.CommonDb
import cz.welnorex.jizdnirady.lib.location.LocPoint
import collect.ImmutableList

data class JourneyMapState(
        var activityParam: JourneyMapActivity.JourneyMapActivityParam,
        var isForBackTicket: Boolean,
        var ticket: CommonDb.Ticket?,
        var from: String?,
        var to: String?,
        var searchDateInMillis: Long,
        var journeyResult: CrwsTrains.ICrwsGetJourneyForMapResult?,
        var optConnIdsList: JourneyMapActivity.JourneyMapConnIdsList?,
        var tripPositions: ImmutableList<CrwsTrains.TripPosition>?,
        var optSelectedMarkerId: JourneyMapActivity.IMarkerId?,
        var optSelectedMarkerPosition: LocPoint?,
        var trafficLayerActive: Boolean
) {
    /**
     * A state built here has journeyResult, optConnIdsList, tripPositions and both marker fields
     * null and trafficLayerActive false, so readers must handle null until those are set.
     */
    constructor(
            activityParam: JourneyMapActivity.JourneyMapActivityParam,
            isForBackTicket: Boolean,
            ticket: CommonDb.Ticket?,
            from: String?,
            to: String?,
            searchDateInMillis: Long
    ) : this(activityParam, isForBackTicket, ticket, from, to, searchDateInMillis,
            null, null, null, null, null, false)
}
