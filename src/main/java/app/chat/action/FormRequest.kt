package app.chat.action

import com.welrolix.sdkcore.utils.d
import com.welrolix.sdkcore.utils.h_2

/**
 * formType names the form; a null error means no failure.
 */
open class FormRequest(val formType: String, error: h_2?) : d<String>(error = error)
