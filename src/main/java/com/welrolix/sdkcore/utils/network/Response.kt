/*
 * Pairs a DataResult's data or error with the Request that produced it. The secondary constructors
 * cover the error-only, empty and data-only cases, and isCacheable and requestId read the values
 * from that request.
 */
package com.welrolix.sdkcore.utils.network

import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.SdkError

@Suppress("UNUSED")
class Response<T>(val request:Request, data:T?, error:SdkError?): DataResult<T>(data, error) {
    constructor(request:Request, error: SdkError): this(request, null, error)
    constructor(request:Request): this(request, null, null)
    constructor(request:Request, data:T): this(request, data, null)

    fun isCacheable(): Boolean {
        return request.isCacheable
    }
    fun requestId(): String? {
        return request.requestId
    }
}
