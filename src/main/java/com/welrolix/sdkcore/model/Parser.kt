/*
 * Generic contract that turns an input of type T into an H.
 */
package com.welrolix.sdkcore.model

interface Parser<T,H> {

    fun parse(data: T) : H
}
