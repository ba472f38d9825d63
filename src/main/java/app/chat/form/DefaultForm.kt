/*
 * Plain JSON-backed form that inherits the null form type from FormBase.
 */
package app.chat.form

import org.json.JSONObject

class DefaultForm internal constructor(json: JSONObject): FormBase(json)
