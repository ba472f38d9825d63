/*
 * Form shown before a chat starts; it resolves its intro and start-button texts from the prechat
 * keys. The key set also covers the required-field, department availability and per-type error
 * messages, so they are resolved together with the fields' own keys at construction.
 */
package chat.forms

import android.content.Context
import app.chat.form.FormBase

class PreChatForm(form: FormBase?, brandingMap: Map<String, String>, context: Context?) : ChatForm(
        form,
        brandingMap, context){

    override fun getFormName(): String {
        return "PreChatForm"
    }

    override fun getIntroText(): String {
        return getText("api#prechat#intro")
    }

    override fun getSubmitText(): String {
        return getText("api#prechat#start")
    }

    override fun getStringKeys(): MutableSet<String>{
        return mutableSetOf(
                "api#prechat#intro",
                "api#prechat#start",
                "api#prechat#required",
                "api#chat#required_error",
                "api#department#available",
                "api#department#unavailable",
                "api#email#error",
                "api#phone#error",
                "api#input#error"
        )
    }
}
