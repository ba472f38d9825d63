/*
 * Data event that carries a chat form and its FormListener; formData casts the stored payload back
 * to ChatForm.
 */
package com.welrolix.convesationui.structure

import chat.forms.ChatForm
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.sdkcore.utils.Event

class FormDataEvent(formData: ChatForm, val callback: FormListener) : Event("data", formData) {
    val formData:ChatForm get() { return data as ChatForm}
}
