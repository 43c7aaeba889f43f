/*
 * Pairs train schema info with a refresh request that may be null.
 */
package app.state2

import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketTrainSchemaInfo
import cz.welnorex.jizdnirady.model.TicketTrainSchemaRequest

data class ShowPlacesBgParam(
        val trainSchemaInfo: EswsTicketTrainSchemaInfo,
        val refreshRequest: TicketTrainSchemaRequest?
)
