package com.welrolix.sdkcore.utils

/**
 * Receives the result of an operation that may finish later.
 */
interface Completion<T> {

    fun onComplete(result: T)
}
