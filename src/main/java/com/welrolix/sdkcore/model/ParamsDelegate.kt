/*
 * Stores delegated properties in an insertion-ordered map keyed by property name; unset or null
 * entries read back as "null".
 */
package com.welrolix.sdkcore.model

import kotlin.reflect.KProperty

class ParamsDelegate {
    var params: MutableMap<String, String?> = LinkedHashMap()

    operator fun getValue(thisRef: Any?, prop: KProperty<*>): String =
        params[prop.name].toString()

    operator fun setValue(thisRef: Any?, prop: KProperty<*>, value: String?) {
        params[prop.name] = value
    }
}
