package app.chat.form

import org.json.JSONObject

/**
 * One choice of a selection field: key is its branding key, value what is submitted, label what
 * is shown and availableLabel an optional (HTML) note on its availability.
 */
class FormOption internal constructor(json: JSONObject) {
    val key: String = json.optString("Key")
    val value: String = json.optString("Value")
    val label: String? = json.optString("Label").takeIf { json.has("Label") }
    val availableLabel: String? = json.optString("AvailableLabel").takeIf { json.has("AvailableLabel") }
    val isDefault = json.optBoolean("Default")
    // an option the server does not mark unavailable counts as available
    val isAvailable = json.optBoolean("Available", true)
}
