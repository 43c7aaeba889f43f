/*
 * Top-level Gson wrapper whose JSON key adConfig holds the AdConfigDataRemote body.
 */
package cz.welnorex.ads.data.api.entity.config

import com.google.gson.annotations.SerializedName

data class AdConfigRemote(
    @SerializedName("adConfig") val adConfigDataRemote: AdConfigDataRemote?
)
