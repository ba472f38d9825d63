/*
 * Declares one method for adding a RecyclerView item touch listener.
 */
package com.welrolix.convesationui.views

import androidx.recyclerview.widget.RecyclerView

internal interface RecyclerAccess {

    fun addOnItemTouchListener(touchListener: RecyclerView.OnItemTouchListener?)
}
