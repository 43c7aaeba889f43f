/*
 * Inter-scroller ad payload parsed by Gson; every field stays nullable until isValid checks it.
 */
package cz.welnorex.ads.data.api.entity.ads

import com.google.gson.annotations.SerializedName as c_2

data class AdInterScrollerData (
    @field:c_2("link")
    val link: String?,

    @field:c_2("obrazek")
    val obrazek: String?,

    @field:c_2("vyska")
    val vyska: Double?,

    @field:c_2("area")
    val area: String?,
) : AdData() {
    /**
     * Valid only when all four fields arrived non-null.
     */
    override fun isValid(): Boolean {
        return link != null
                && obrazek != null
                && vyska != null
                && area != null
    }

}
