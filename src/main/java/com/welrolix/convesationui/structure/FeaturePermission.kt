/*
 * Permission bound to a feature key; defaultVal snapshots ChatFeatures.isEnabled(key) at
 * construction.
 */
package com.welrolix.convesationui.structure

class FeaturePermission(val key: String, permission: String = "", requestCode: Int = 0) : Permission(permission, requestCode) {

    val defaultVal:Boolean = ChatFeatures.isEnabled(key)
}
