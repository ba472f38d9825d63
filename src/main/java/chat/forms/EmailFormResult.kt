package chat.forms

import com.welrolix.sdkcore.utils.d
import com.welrolix.sdkcore.utils.h_2

class EmailFormResult: d<EmailForm> {
    /**
     * Passes null for both the form and the error.
     */
    constructor(): super(null, null)

    constructor(emailForm: EmailForm?, error: h_2?): super(emailForm, error)
}
