/*
 * Adapts a configuration response to OnResponse, so that every error reaching the caller has the
 * code configuration_error.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.SdkConfig
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.OnResponse
import com.welrolix.sdkcore.utils.network.Response

internal class ConfigurationCallback(private val response: OnResponse<SdkConfig>) : OnDataResponse.DefaultDataResponse<SdkConfig>() {

    override fun onError(error: SdkError) {

        // Other codes are wrapped. An error with code timeout becomes
        // SdkError(configuration_error, timeout, description, data), which keeps the original code
        // as the second argument.
        response.onError(when (error.errorCode) {
            "configuration_error" -> error
            else -> SdkError("configuration_error", error.errorCode, error.description, error.data)
        })
    }

    override fun onResponse(cnfResponse: Response<SdkConfig>) {
        // Null data becomes an error whose code is already configuration_error, so onError passes
        // it on unchanged.
        cnfResponse.data?.let {
            response.onResponse(it)

        } ?: onError(SdkError("configuration_error", "empty_response_error", "configuration data is missing from response"))
    }
}
