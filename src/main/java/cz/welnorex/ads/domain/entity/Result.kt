/*
 * Wraps an outcome as Success with its data or as Error, whose exception may be null.
 */
package cz.welnorex.ads.domain.entity

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error<out T>(val exception: Exception?=null) : Result<T>()
}
