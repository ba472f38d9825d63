/*
 * Receives form completion, cancellation by form type, and language change requests with an
 * optional result callback.
 */
package com.welrolix.convesationui.bold.ui

import com.welrolix.sdkcore.utils.Completion
import app.chat.form.FormBase
import chat.forms.LanguageEntry
import chat.forms.LanguageResult

interface FormListener : Completion<FormBase?> {
    fun onCancel(formType: String?)
    fun onLanguageRequest(languageChangeRequest: LanguageEntry, callback: ((LanguageResult) -> Unit)?)
}
