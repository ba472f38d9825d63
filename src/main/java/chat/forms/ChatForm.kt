/*
 * Base class for chat forms: it resolves the display text for each key a form needs and serves it
 * through getText. The constructor loads texts immediately when a form is given, which calls the
 * subclass's getStringKeys before the subclass is fully constructed. With a null form, texts stays
 * empty and getText echoes each key back.
 */
package chat.forms

import android.content.Context
import app.chat.form.FieldType
import app.chat.form.FormBase
import app.chat.form.FormField

abstract class ChatForm(
        val form: FormBase?,
        brandingMap: Map<String, String>,
        private val context: Context?){

    abstract fun getFormName(): String
    open fun getIntroText(): String? = ""
    open fun getSubmitText(): String? = ""

    abstract fun getStringKeys(): MutableSet<String>
    /**
     * Lazily filled from getStringKeys, using the given set as the lock; the first access happens
     * inside loadTexts, during construction.
     */
    val resourceIds: MutableSet<String> by lazy(LinkedHashSet<String>()) {
        getStringKeys()
    }
    var texts: Map<String, String> = emptyMap()
        private set
    val fields: List<FormField>?
        get() = form?.fieldList

    init {
        form?.apply {
            loadTexts(brandingMap)
        }
    }

    fun loadTexts(brandingMap: Map<String, String>){

        fields?.forEach { field ->
            resourceIds.apply {
                addIfNotBlank(field.id)
                field.options?.forEach { option ->
                    addIfNotBlank(option.key)
                }
                // These error keys are not added here, so each subclass lists them in
                // getStringKeys to get them resolved.
                field.errorId = when (field.type) {
                    FieldType.Phone -> "api#phone#error"
                    FieldType.Email -> "api#email#error"
                    else -> "api#input#error"
                }
                addIfNotBlank(field.placeholderId)
            }
        }
        // Lookup order is the branding map, then an Android string resource named with '#'
        // replaced by '_' (for example "api#chat#email" becomes "api_chat_email"), then that
        // underscored name; any exception yields "".
        texts = resourceIds.map { id ->
            id to (brandingMap[id] ?: try {
                    val stringId = id.replace('#', '_')
                    var text: String? = null
                    context?.run {
                        val resId = resources.getIdentifier(stringId, "string", packageName)
                        text = getString(resId)
                    }
                    text ?: stringId
                } catch (ex: Exception) {
                    ""
                })
        }.toMap()
    }
    /**
     * Falls back to the key itself when no text was loaded for it.
     */
    fun getText(id: String) = texts[id] ?: id
    fun removeField(field: FormField){
        form?.addField(field)
    }
}
