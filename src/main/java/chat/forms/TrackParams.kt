/*
 * Event parameters whose queue length, field number and selected language are stored through the
 * inherited paramsDelegate.
 */
package chat.forms

import com.welrolix.sdkcore.model.EventParams

class TrackParams(trackKey: String) : EventParams(trackKey) {

    private var queueLength by paramsDelegate
    /**
     * JvmName renames the generated setter so it does not clash with setFieldNumber on the JVM.
     */
    @set:JvmName("putFieldNumber") private var fieldNumber: String? by paramsDelegate
    private var selectedLanguage by paramsDelegate


    fun setFieldNumber(number: String?) {
        fieldNumber = number
    }


}
