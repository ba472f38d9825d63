/*
 * Exception that records the request URL, the HTTP response and whether the failure came from the
 * network, HTTP or elsewhere.
 */
package co.uk.obtelio.exception

import retrofit2.Response

class RetrofitException(
        message: String?,
        private val url: String?,
        private val response: Response<*>?,
        private val kind: ErrorKind,
        cause: Throwable
) : RuntimeException(message, cause) {
    enum class ErrorKind {
        NETWORK,
        HTTP,
        UNEXPECTED
    }

    override fun toString(): String {
        // Reads the error body as text, which consumes it.
        return "${super.toString()} : $kind : $url : ${response?.errorBody()?.string()}"
    }
}
