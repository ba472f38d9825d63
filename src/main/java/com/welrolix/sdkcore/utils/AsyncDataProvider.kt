/*
 * Turns an input into an output delivered through a Completion callback.
 */
package com.welrolix.sdkcore.utils

interface AsyncDataProvider<IT, OT> {

    fun provide(info: IT, callback: Completion<OT>)
}
