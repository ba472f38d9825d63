/*
 * Open, mutable holder of a permission name and its request code.
 */
package com.welrolix.convesationui.structure

open class Permission(var permission: String = "", var requestCode: Int = 0)
