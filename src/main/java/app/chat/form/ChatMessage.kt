package app.chat.form

import org.json.JSONObject
import java.util.Date

/**
 * A message of the chat, from a "message" event of the chat's stream.
 */
class ChatMessage internal constructor(json: JSONObject) {
    val id: Long = json.optLong("MessageID")
    val senderType: SenderType = SenderType.of(json.optString("PersonType"))
    val name: String = json.optString("Name")
    val text: String = json.optString("Text")
    val created = Date(json.optLong("Created", System.currentTimeMillis()))
}
