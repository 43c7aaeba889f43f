/*
 * Gson model pairing an ad's area and size as raw strings.
 */
package cz.welnorex.ads.data.api.entity.config

import com.google.gson.annotations.SerializedName

data class AdDefinitionRemote(
    @SerializedName("area") val area: String?,
    @SerializedName("size") val size: String?
)
