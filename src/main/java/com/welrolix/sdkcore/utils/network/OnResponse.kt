/*
 * Callback pair for errors and results, both doing nothing by default.
 */
package com.welrolix.sdkcore.utils.network

import com.welrolix.sdkcore.utils.SdkError

interface OnResponse<T> {

    fun onError(error: SdkError) {}

    fun onResponse(response: T) {}
}
