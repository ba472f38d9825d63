@file:JvmName("ErrorUtils")

package com.welrolix.sdkcore.utils

import com.google.gson.Gson
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns a failure while requesting into an SdkError: timeouts and unreachable hosts are marked as
 * connection errors, an ErrorException gives the error it carries.
 */
fun Throwable.toNRError(): SdkError = when (this) {
    is ErrorException -> error
    is SocketTimeoutException -> SdkError(SdkError.TimeOutError, SdkError.ConnectionException, description = message)
    is ConnectException, is UnknownHostException, is NoRouteToHostException ->
        SdkError(SdkError.ExceptionError, SdkError.ConnectionException, description = message)
    is OutOfMemoryError -> SdkError(SdkError.ExceptionError, SdkError.OutOfMemoryError, description = message)
    else -> SdkError(errorCode = SdkError.ExceptionError, reason = message)
}

/**
 * The error of a finished request, or null when the server answered with success. The code follows
 * the HTTP status; an error body that is an SdkError in JSON gives its reason and description,
 * any other body becomes the description.
 */
fun HttpURLConnection.getError(): SdkError? {
    val status = responseCode
    if (status < HttpURLConnection.HTTP_BAD_REQUEST) return null

    val errorCode = when (status) {
        HttpURLConnection.HTTP_NOT_FOUND -> SdkError.NotFoundError
        HttpURLConnection.HTTP_FORBIDDEN -> SdkError.ForbiddenError
        HttpURLConnection.HTTP_ENTITY_TOO_LARGE -> SdkError.SizeExceedsLimitError
        in HttpURLConnection.HTTP_BAD_REQUEST until HttpURLConnection.HTTP_INTERNAL_ERROR -> SdkError.ClientError
        else -> SdkError.ServerError
    }
    val reason = if (status == HttpURLConnection.HTTP_UNAVAILABLE) SdkError.NotEnabled else responseMessage

    val body = try {
        errorStream?.use { String(it.readBytes()) }
    } catch (e: Exception) {
        null
    }
    val bodyError = try {
        body?.let { Gson().fromJson(it, SdkError::class.java) }
    } catch (e: Exception) {
        null
    }
    return SdkError(errorCode, bodyError?.reason ?: reason, description = bodyError?.description ?: body)
}
