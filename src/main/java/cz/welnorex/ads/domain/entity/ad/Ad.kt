/*
 * Models the closed set of ad kinds a listing can hold, each tied to an integer position, so
 * callers can branch exhaustively over the variants with when.
 */
package cz.welnorex.ads.domain.entity.ad

sealed interface Ad {

    /**
     * Every variant declares this, including NoAd, so a slot keeps its position even when it shows
     * nothing.
     */
    val position: Int

    data class Interscroller(
        val clickThroughUrl: String,
        val pictureUrl: String,
        val area: String,
        val visibilityUrls: List<String>,
        val height: Double,
        val size: String,
        val sectionName: String?,
        val fcid: String?,
        override val position: Int,
        val site: String?
    ) : Ad

    data class AdMob(
        val adUnitId: String,
        override val position: Int,
        val isBranding: Boolean,
    ) : Ad

    data class AdMobNative(override val position: Int) : Ad

    data class Widesquare(
        val width: Int,
        val height: Int,
        val fcid: String,
        val clickThroughUrl: String,
        val pictureUrl: String,
        val area: String,
        val visibilityUrls: List<String>,
        val size: String,
        val sectionName: String?,
        val site: String?,
        override val position: Int,
    ) : Ad

    data class NoAd(override val position: Int) : Ad

}
