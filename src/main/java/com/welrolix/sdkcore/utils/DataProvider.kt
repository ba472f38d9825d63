/*
 * Synchronously maps one input value to one output value.
 */
package com.welrolix.sdkcore.utils

interface DataProvider<IT, OT> {

    fun provide(input: IT): OT
}
