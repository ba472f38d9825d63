package chat.forms

import com.welrolix.sdkcore.model.d

/**
 * Its properties are stored through paramsDelegate; only fieldNumber can be set from outside.
 */
class TrackParams(trackKey: String) : d(trackKey) {

    private var queueLength by paramsDelegate
    private var fieldNumber by paramsDelegate
    private var selectedLanguage by paramsDelegate


    fun setFieldNumber(number: String?) {
        fieldNumber = number
    }


}
