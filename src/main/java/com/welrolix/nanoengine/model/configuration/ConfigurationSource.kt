/*
 * Source of SdkConfig that delivers the result through the given OnResponse callback.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.SdkConfig
import com.welrolix.sdkcore.utils.network.OnResponse

interface ConfigurationSource {

    fun fetchConfiguration(response: OnResponse<SdkConfig>)
}
