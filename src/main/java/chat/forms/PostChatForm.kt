/*
 * Form shown after a chat ends; it records why the chat ended and draws its intro and "done" label
 * from the post-chat keys. Every constructor argument except endedReason has a default, and with
 * no form given no texts are loaded, so getText returns the keys unchanged.
 */
package chat.forms

import android.content.Context
import app.chat.form.EndedReason
import app.chat.form.FormBase

class PostChatForm(val endedReason: EndedReason, form: FormBase? = null, brandingMap: Map<String, String> = mutableMapOf(), context: Context? = null) : ChatForm(
        form,
        brandingMap,
    context){

    override fun getFormName(): String {
        return "PostChatForm"
    }

    override fun getSubmitText(): String? {
        return getText("api#postchat#done")
    }

    override fun getIntroText(): String {
        return getText("api#postchat#intro")
    }

    /**
     * Includes the transcript and NPS placeholder keys besides the intro, done and error texts, so
     * those texts are resolved along with the fields' own keys.
     */
    override fun getStringKeys(): MutableSet<String>{
        return mutableSetOf(
            "api#postchat#intro",
            "api#postchat#done",
            "api#postchat#emailed",
            "api#email#invalid",
            "api#input#error",
            "api#phone#error",
            "api#email#error",
            "api#chat#email_transcript",
            "api#email_transcript#placeholder",
            "api#chat#email",
            "api#email#transcript",
            "api#nps_not_likely#placeholder",
            "api#nps_likely#placeholder",
            "api#nps#placeholder")
    }
}
