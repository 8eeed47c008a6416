/*
 * Sealed wrapper with loading, success and error states; only Success exposes its payload.
 */
package com.dormezo.infra

sealed class DataState<out T> {
    class Loading<out T>(private val loadingData: T? = null) : DataState<T>()
    class Success<out T>(val data: T) : DataState<T>()
    class Error<out T>(private val error: Throwable? = null) : DataState<T>()
}
