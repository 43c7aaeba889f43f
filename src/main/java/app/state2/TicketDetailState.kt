/*
 * Keeps a fixed ticket index; the short constructor sets mask 0, handle null, mask state -1.
 */
package app.state2

data class TicketDetailState(
        val currentTicketIndex: Int,
        var operationMask: Int,
        var refundHandle: String?,
        var operationMaskState: Int
) {
    constructor(currentTicketIndex: Int) : this(currentTicketIndex, 0, null, -1)
}
