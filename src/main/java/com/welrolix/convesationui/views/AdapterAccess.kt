/*
 * Lets views ask an adapter which positions are headers, find the header for an item, and get and
 * bind header layouts.
 */
package com.welrolix.convesationui.views

import android.view.View

internal interface AdapterAccess {

    fun getHeaderLayoutId(headerPosition: Int): Int
    fun bindHeader(header: View, headerPosition: Int)

    fun isHeader(position: Int): Boolean
    fun getHeaderPositionForItem(position: Int, direction: Int = -1): Int

}
