package com.welrolix.convesationui.structure

import android.content.Context
import android.view.View

interface ViewContainer {

    /**
     * Derived from view, so overriding view is enough for containers that are not Views.
     */
    val viewContext: Context
        get() = view.context

    // by default the container is expected to be the view itself
    val view : View
        get() = this as View

    fun clear() {}
}
