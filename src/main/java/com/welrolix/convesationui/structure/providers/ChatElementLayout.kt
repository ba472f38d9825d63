package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Responsible for the inflating a layout root View for chat element.
 * The layout may contain an inner active view, identified by [innerActiveViewId] (-1 when there is none).
 */
open class ChatElementLayout(val layoutRes:Int, val innerActiveViewId: Int = -1) {
    /**
     * With attachToRoot false, parent only supplies layout params and the root comes back
     * unattached; with true, parent is returned.
     */
    fun inflate(context: Context, parent: ViewGroup, attachToRoot:Boolean = false) : View
        = LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot)
}
