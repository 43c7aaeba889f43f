/*
 * Wide or square ad payload parsed by Gson, whose nullable fields are checked by isValid.
 */
package cz.welnorex.ads.data.api.entity.ads

import com.google.gson.annotations.SerializedName as c_2

data class AdWideSquareData(
    @field:c_2("link")
    val link: String?,

    @field:c_2("obrazek")
    val obrazek: String?,

    @field:c_2("rozmery")
    val rozmery: List<Int?>?,

    @field:c_2("area")
    val area: String?,

    @field:c_2("fcid")
    val fcid: String?
) : AdData() {
    /**
     * Requires every field to be non-null and rozmery to hold at least two entries whose first two
     * are non-null; for example, [300, null] fails.
     */
    override fun isValid(): Boolean {
        return link != null
                && obrazek != null
                && rozmery!= null && rozmery.size >= 2 && rozmery[0] != null && rozmery[1] != null
                && area != null
                && fcid != null
    }

}
