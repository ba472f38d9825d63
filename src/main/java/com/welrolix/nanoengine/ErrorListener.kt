/*
 * Callback that receives SDK errors; by default it ignores them.
 */
package com.welrolix.nanoengine

import com.welrolix.sdkcore.utils.SdkError

interface ErrorListener {

    fun onError(error: SdkError) {}
}
