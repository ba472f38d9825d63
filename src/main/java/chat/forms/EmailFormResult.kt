/*
 * A DataResult holding an EmailForm or an SdkError; the no-argument constructor leaves both null.
 */
package chat.forms

import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.SdkError

class EmailFormResult: DataResult<EmailForm> {
    constructor(): super(null, null)

    constructor(emailForm: EmailForm?, error: SdkError?): super(emailForm, error)
}
