package app.state2

import cz.welnorex.jizdnirady.db.CommonDb
import cz.welnorex.jizdnirady.fragment.FjResultFragment

/**
 * Equality and hashCode cover every property, mutable lists and caches included.
 */
data class FjResultState(
        var activityParam: FjResultFragment.FjResultActivityParam,
        val fromHistory: Boolean,
        val isForBackTicket: Boolean,
        val ticket: CommonDb.Ticket?,
        /** Journeys to display or null. */
        var journeys: MutableList<*>?,
        var hasMoreItemsStart: Boolean,
        var hasMoreItemsEnd: Boolean,
        /** Position of the journey item which corresponds to the first visible element. */
        var firstVisibleJourneyInd: Int,
        /** Offset of the first visible item in the list. */
        var firstVisibleJourneyOffset: Int,
        var adItemInd: Int,
        /** Cached connection prices. */
        var connectionPricesCache: HashMap<*, *>,
        /** List of query param cache. */
        var savedCaches: ArrayList<*>,
        /** List of passenger list cache. */
        var savedPassengerLists: ArrayList<*>
) {
    /**
     * Fresh state: no journeys, both list ends assumed to have more items, scrolled to the top,
     * adItemInd -1, and new empty caches per call so states never share them.
     */
    constructor(
            activityParam: FjResultFragment.FjResultActivityParam,
            fromHistory: Boolean,
            isForBackTicket: Boolean,
            ticket: CommonDb.Ticket?
    ) : this(activityParam, fromHistory, isForBackTicket, ticket, null, true, true, 0, 0, -1,
            HashMap<Any, Any>(), ArrayList<Any>(), ArrayList<Any>())
}
