@file:JvmName("TicketExpiryKt")

package app.ticket

import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsInfo
import time.DateTime
import app.util.ServerTime

fun EswsBasketTicketsInfo?.hasExpiry(): Boolean {
    return this?.idsInfo?.expiresAt != null
}

fun EswsBasketTicketsInfo?.isExpired(): Boolean {
    // An expiry equal to server now already counts as expired; `!!` is reached only after
    // `hasExpiry` confirms an expiry.
    return hasExpiry() && this!!.idsInfo!!.expiresAt.millis <= ServerTime.getInstance().nowTimestamp().millis
}

// True when there is no expiry or the expiry has not passed yet.
fun EswsBasketTicketsInfo?.isValid(): Boolean {
    return !hasExpiry() || this!!.idsInfo!!.expiresAt.millis > ServerTime.getInstance().nowTimestamp().millis
}

fun EswsBasketTicketsInfo?.getExpiry(): DateTime? {
    return this?.idsInfo?.expiresAt
}

// An activation was asked for (its time is recorded) but the ticket is not active yet.
fun EswsBasketTicketsInfo?.isActivationRequested(): Boolean {
    return this?.idsInfo?.activatedAt != null && !this.isActivated
}
