/*
 * Pre-chat form parsed from JSON; reports its form type as "Prechat_".
 */
package app.chat.form

import org.json.JSONObject

class PreChatForm internal constructor(json: JSONObject): FormBase(json) {

    override fun getFormType() = "Prechat_"
}
