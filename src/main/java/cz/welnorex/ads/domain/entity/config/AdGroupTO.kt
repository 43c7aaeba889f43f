/*
 * Holds nullable unit identifiers and a list of AdDefinitionTO entries; AdConfigTO keeps a list of
 * these groups.
 */
package cz.welnorex.ads.domain.entity.config

data class AdGroupTO(
        val name: String?,
        val adUnitId: String?,
        val adManagerUnitId: String?,
        val mainPositionAdId: String?,
        val isMainPositionBranding: Boolean?,
        val group: List<AdDefinitionTO>?
)
