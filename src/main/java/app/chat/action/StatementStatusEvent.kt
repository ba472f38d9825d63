package app.chat.action

import com.welrolix.sdkcore.utils.e

/**
 * Type "statement_status"; status is kept here, data goes down.
 */
class StatementStatusEvent(id: String, val status: Int, data: Any?) : e("statement_status", data)
