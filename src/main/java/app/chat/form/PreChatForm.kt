package app.chat.form

import com.garrilio.bold.belnetra.visitor.api.json.b

/**
 * Pre-chat form whose fields are parsed from json, with type prefix "Prechat_".
 */
internal class PreChatForm internal constructor(json: b): FormBase(json) {

    override fun getFormType() = "Prechat_"
}
