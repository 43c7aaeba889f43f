/*
 * Gson model of the ad configuration body; every property is nullable, so a key missing from the
 * JSON simply reads as null.
 */
package cz.welnorex.ads.data.api.entity.config

import com.google.gson.annotations.SerializedName

data class AdConfigDataRemote(
    @SerializedName("serverName") val serverName: String?,
    @SerializedName("siteName") val siteName: String?,
    @SerializedName("addProvider") val addProvider: Int?,
    @SerializedName("passbackTry") val passbackTry: Int?,
    @SerializedName("adGroups") val adGroups: List<AdGroupRemote>?,
    @SerializedName("uniqueViewIdForPlacement") val uniqueViewIdForPlacement: Boolean?
)
