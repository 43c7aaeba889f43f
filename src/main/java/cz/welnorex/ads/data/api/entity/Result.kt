/*
 * Generic response envelope: an optional status code plus the payload read from "result".
 */
package cz.welnorex.ads.data.api.entity

import com.google.gson.annotations.SerializedName as c_2

data class Result<T>(
    @field:c_2("status")
    val status: Int? = null,

    @field:c_2("result")
    val data: T

)
