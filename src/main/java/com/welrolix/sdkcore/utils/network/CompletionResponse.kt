/*
 * Suspending callback that receives a request's finished byte-array response.
 */
package com.welrolix.sdkcore.utils.network

interface CompletionResponse {

    suspend fun onComplete(result: Response<ByteArray>)
}
