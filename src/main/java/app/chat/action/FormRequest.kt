/*
 * Result type for a form request, carrying its form type and an optional SdkError.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.SdkError

open class FormRequest(val formType: String, error: SdkError?) : DataResult<String>(error = error)
