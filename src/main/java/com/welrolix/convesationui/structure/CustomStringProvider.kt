/*
 * String-to-string data provider that adds a lookup by id with format arguments and may return
 * null.
 */
package com.welrolix.convesationui.structure

import com.welrolix.sdkcore.utils.DataProvider

interface CustomStringProvider : DataProvider<String, String>{

    fun provide(id : String, vararg formatArgs :String) : String?
}
