/*
 * Post-chat form parsed from JSON; reports its form type as "Postchat_".
 */
package app.chat.form

import org.json.JSONObject

class PostChatForm internal constructor(account: SessionInfo, chat: ChatConfig, json: JSONObject): FormBase(json) {

    override fun getFormType() = "Postchat_"
}
