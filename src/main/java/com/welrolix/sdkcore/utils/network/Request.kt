/*
 * Holds an optional id, a mutable URL and a cache flag; only subclasses can create one.
 */
package com.welrolix.sdkcore.utils.network

open class Request protected constructor(val requestId:String?, var url:String, var isCacheable: Boolean = false)
