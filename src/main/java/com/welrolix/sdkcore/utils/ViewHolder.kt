/*
 * Updates a view from data; viewContext defaults to the view's context and clear defaults to doing
 * nothing.
 */
package com.welrolix.sdkcore.utils

import android.content.Context
import android.view.View

interface ViewHolder {

    fun update(data: Any?): Any?
    val view: View?
    val viewContext: Context?
        get() = view?.context

    fun clear() {}
}
