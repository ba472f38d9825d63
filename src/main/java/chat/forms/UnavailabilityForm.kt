/*
 * Form shown when chat is unavailable, carrying the optional SelectedDuration it was shown with.
 * Its intro comes from "api#unavailable#intro" and its submit label from "api#chat#close". The key
 * set adds the email placeholder, the required-field and emailed messages, and the per-type error
 * texts, all resolved at construction.
 */
package chat.forms

import android.content.Context
import app.chat.action.SelectedDuration
import app.chat.form.FormBase

class UnavailabilityForm(val session: SelectedDuration?, form: FormBase?, brandingMap: Map<String, String>, context: Context?
) : ChatForm(
        form,
        brandingMap, context){

    override fun getFormName(): String {
        return "UnavailabilityForm"
    }

    override fun getSubmitText(): String? {
        return getText("api#chat#close");
    }

    override fun getIntroText(): String? {
        return getText("api#unavailable#intro");
    }

    override fun getStringKeys(): MutableSet<String>{
        return mutableSetOf(
            "api#unavailable#intro",
            "api#chat#close",
            "api#email_unavailable#placeholder",
            "api#prechat#required",
            "api#chat#required_error",
            "api#unavailable#emailed",
            "api#email#error",
            "api#input#error",
            "api#phone#error")
    }
}
