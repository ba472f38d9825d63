package app.chat.form

import com.garrilio.bold.belnetra.visitor.api.json.b

/**
 * Post-chat form whose fields are parsed from json, with type prefix "Postchat_".
 */
internal class PostChatForm internal constructor(account: SessionInfo, chat: ChatConfig, json: b): FormBase(json) {

    override fun getFormType() = "Postchat_"
}
