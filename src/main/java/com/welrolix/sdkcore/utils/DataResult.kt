/*
 * Pairs optional data with an optional SdkError; either may be null.
 */
package com.welrolix.sdkcore.utils

open class DataResult<T>(var data:T? = null, var error: SdkError? = null)
