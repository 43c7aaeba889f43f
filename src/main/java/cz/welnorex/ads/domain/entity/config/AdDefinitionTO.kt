/*
 * Innermost config record pairing a nullable area string with a nullable size string.
 */
package cz.welnorex.ads.domain.entity.config

data class AdDefinitionTO(
    val area: String?,
    val size: String?,
)
