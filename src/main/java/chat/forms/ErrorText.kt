package chat.forms

import com.welrolix.sdkcore.utils.SdkError

/**
 * The reason text of a chat error code: -100 is a connection failure, other codes stand as they
 * are.
 */
internal fun Int.errorText(): String = if (this == -100) SdkError.ConnectionException else toString()
