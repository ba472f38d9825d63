/*
 * Contract for presenting a ChatForm and reporting its outcome to the given FormListener.
 */
package com.welrolix.convesationui.structure.controller

import chat.forms.ChatForm
import com.welrolix.convesationui.bold.ui.FormListener

interface FormProvider {
    fun presentForm(formData: ChatForm, callback: FormListener)
}
