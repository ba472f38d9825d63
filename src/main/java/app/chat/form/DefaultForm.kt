package app.chat.form

import com.garrilio.bold.belnetra.visitor.api.json.b

/**
 * A form with no type of its own, so getFormType returns null.
 */
class DefaultForm internal constructor(json: b): FormBase(json)
