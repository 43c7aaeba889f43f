/*
 * Carries the passback count, server name and placement flag taken from a saved ad config.
 */
package cz.welnorex.ads.domain.usecase

internal data class InitResult(
    val passback: Int,
    val url: String,
    val uniqueViewIdForPlacement: Boolean
)
