/*
 * Event keyed "statement_status" carrying a numeric status and a data payload.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.Event

class StatementStatusEvent(id: String, val status: Int, data: Any?) : Event("statement_status", data)
