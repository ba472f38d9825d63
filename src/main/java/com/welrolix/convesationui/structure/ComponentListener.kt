/*
 * Event listener that also receives SdkError reports through onError.
 */
package com.welrolix.convesationui.structure

import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.SdkError

interface ComponentListener : EventListener{
    fun onError(error: SdkError)

}
