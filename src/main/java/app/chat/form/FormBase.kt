/*
 * Base for chat forms, keeping fields keyed by their key. Fields come from a map or a JSON
 * "Fields" array, or are left absent.
 */
package app.chat.form

import org.json.JSONObject

open class FormBase {
    private var fields: MutableMap<String, FormField>? = null

    open fun getFormType() : String? = null

    internal constructor(fieldMap: MutableMap<String, FormField>){
        fields = fieldMap
    }

    internal constructor()

    protected constructor(json: JSONObject){
        // Without a "Fields" array, fields stays null, so addField silently does nothing and
        // fieldList is empty.
        json.optJSONArray("Fields")?.let {fieldsJsonArray ->
            fields = mutableMapOf()
            for (i in 0 until fieldsJsonArray.length()){
                FormField(fieldsJsonArray.getJSONObject(i)).run {
                    // Fields sharing a key overwrite earlier ones, so the last one wins.
                    fields?.put(key, this)
                }
            }
        }
    }

    fun getField(key: String): FormField? {
        return fields?.get(key)
    }

    val fieldList: List<FormField>
        get() = fields?.run {
           values.toList()
        } ?: ArrayList()

    internal fun addField(formField: FormField){
        fields?.put(formField.key, formField)
    }
}
