/*
 * Adds selection state to the train schema info and optional refresh request; refreshRequest is
 * the only field fixed after construction.
 */
package app.state2

import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketTrainSchemaInfo
import cz.welnorex.jizdnirady.model.TicketTrainSchemaRequest
import collection.SelectedPlaces

data class ShowPlacesBgState(
        var trainSchemaInfo: EswsTicketTrainSchemaInfo,
        val refreshRequest: TicketTrainSchemaRequest?,
        var selectedPlaces: SelectedPlaces?,
        /** Currently selected vehicle position for train schema. */
        var selectedVehiclePosition: Int,
        /** Previously selected vehicle position for train schema. */
        var previousVehiclePosition: Int
) {
    /**
     * Starts with no selected places and both vehicle positions at -1, which is not a valid list
     * index.
     */
    constructor(
            trainSchemaInfo: EswsTicketTrainSchemaInfo,
            refreshRequest: TicketTrainSchemaRequest?
    ) : this(trainSchemaInfo, refreshRequest, null, -1, -1)
}
