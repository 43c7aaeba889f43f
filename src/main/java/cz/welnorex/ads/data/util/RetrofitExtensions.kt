/*
 * Runs a suspending call and turns any thrown Throwable into a null result.
 */
package cz.welnorex.ads.data.util

suspend fun <T> safeApiCallToObject(apiCall: suspend () -> T): T? {
    return try {
        apiCall.invoke()
    } catch (exception: Throwable) {
        null
    }
}
