/*
 * Creates a SyncLazyDelegate, a lazily initialized property that can also be reassigned.
 */
package com.welrolix.sdkcore.utils

fun <T> lazyM(initializer:() -> T) = SyncLazyDelegate(initializer)
