/*
 * Runs the initializer on first read and caches its value; setValue overwrites that value, and if
 * it is called first, the initializer never runs.
 */
package com.welrolix.sdkcore.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SyncLazyDelegate<T> (val initializer: ()-> T): ReadWriteProperty<Any?, T> {

    private object UninitializedValue

    @Volatile
    private var prop: Any? = UninitializedValue

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Double-checked: once a value is set, the unlocked volatile read skips locking, and the
        // recheck under the lock keeps initialization to one run.
        if (prop == UninitializedValue) {
            synchronized(this) {
                prop = if (prop == UninitializedValue) {
                    initializer()
                } else prop
            }
        }
        return prop as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(this) {
            prop = value
        }
    }
}
