/*
 * Response callback that reads T from its generic superclass, so it needs a subclass of
 * DefaultDataResponse with T fixed.
 */
package com.welrolix.sdkcore.utils.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

interface OnDataResponse<T>: OnResponse<Response<T>> {

    val type: Type
        get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    val typeAdapter: Any?
        get() = null

    open class DefaultDataResponse<T>: OnDataResponse<T>
}
