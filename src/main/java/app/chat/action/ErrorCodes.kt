package app.chat.action

import com.welrolix.sdkcore.utils.SdkError

/**
 * The SDK error code of a live chat error code: -100 and -105 are connection failures, 404 a
 * chat that is not there, 503 a service that is off; any other code gives the fallback.
 */
fun errorCodeOf(code: Int, fallback: String = SdkError.GeneralError): String = when (code) {
    -100, -105 -> SdkError.ConnectionException
    404 -> SdkError.NotFoundError
    503 -> SdkError.NotEnabled
    else -> fallback
}
