package app.chat.action

import com.welrolix.sdkcore.model.c
import com.welrolix.sdkcore.utils.e

/**
 * Sent with type "message", carrying the message and optional callback.
 */
class MessageEvent(message: c, callback: (() -> Unit)?) : e("message", message, callback)
