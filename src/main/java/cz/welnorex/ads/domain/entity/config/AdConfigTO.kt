/*
 * Top-level ad configuration record with all properties nullable; adGroups nests the AdGroupTO
 * entries.
 */
package cz.welnorex.ads.domain.entity.config

data class AdConfigTO(
    val serverName: String?,
    val siteName: String?,
    val addProvider: Int?,
    val passbackTry: Int?,
    val uniqueViewIdForPlacement: Boolean?,
    val adGroups: List<AdGroupTO>?
)
