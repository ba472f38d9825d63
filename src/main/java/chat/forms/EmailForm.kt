/*
 * Builds a one-field email form whose texts come from a fixed key set, and uses the
 * "api#chat#email" text as its intro and "api#generic#ok" as its submit label.
 */
package chat.forms

import android.content.Context
import app.chat.form.FieldType
import app.chat.form.FormField
import app.chat.form.MapForm

class EmailForm(brandingMap: Map<String, String>, context: Context?) : ChatForm(
        MapForm(emailFields(brandingMap)),
        brandingMap, context){

    override fun getFormName(): String {
        return "EmailForm"
    }

    override fun getStringKeys(): MutableSet<String> {
        return mutableSetOf(
                "api#chat#email",
                "api#generic#ok",
                "api#generic#cancel",
                "api#email#error"
        )
    }

    override fun getSubmitText(): String? {
        return getText("api#generic#ok");
    }

    override fun getIntroText(): String {
        return getText("api#chat#email")
    }

    companion object{
        /**
         * Sits in the companion object so it can be called in the superclass constructor argument;
         * the label is null when the branding map lacks "api#chat#email".
         */
        fun emailFields(brandingMap: Map<String,String>) = HashMap<String, FormField>().apply {
            put("email", FormField(FieldType.Email, "email", brandingMap["api#chat#email"]))
        }
    }

}
