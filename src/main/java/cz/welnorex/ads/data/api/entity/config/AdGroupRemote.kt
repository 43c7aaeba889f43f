/*
 * Gson model of one named ad group, carrying ad unit identifiers, main-position settings and,
 * under the JSON key group, its AdDefinitionRemote entries.
 */
package cz.welnorex.ads.data.api.entity.config

import com.google.gson.annotations.SerializedName

data class AdGroupRemote(
    @SerializedName("name") val name: String?,
    @SerializedName("adUnitId") val adUnitId: String?,
    @SerializedName("adManagerUnitId") val adManagerUnitId: String?,
    @SerializedName("mainPositionAdId") val mainPositionAdId: String?,
    @SerializedName("isMainPositionBranding") val isMainPositionBranding: Boolean?,
    @SerializedName("group") val group: List<AdDefinitionRemote>?
)
