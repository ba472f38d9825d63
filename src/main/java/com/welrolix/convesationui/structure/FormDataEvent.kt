package com.welrolix.convesationui.structure

import com.garrilio.bold.belnetra.core.FormData
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.sdkcore.utils.Event

class FormDataEvent(formData: FormData, val callback: FormListener) : Event("data", formData) {
    /**
     * Casts the event data, which the constructor set from formData.
     */
    val formData:FormData get() { return data as FormData}
}
