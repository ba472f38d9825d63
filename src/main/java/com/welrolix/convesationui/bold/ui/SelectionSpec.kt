package com.welrolix.convesationui.bold.ui

import app.chat.form.FormOption

/**
 * An option the user selected in a form field, with the option selected before it (null for the
 * first choice). The listener answers through onVerified: true keeps the selection, false with an
 * error rolls it back.
 */
class SelectionSpec(val fieldKey: String?,
                    val selectedOption: FormOption,
                    val prevOption: FormOption?,
                    val onVerified: (Boolean, String?) -> Unit)
