package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import com.welrolix.convesationui.structure.components.ChatComponent

interface PortableCmpAdapter<in DATA> : ChatComponent<DATA> {


    fun setBackground(background: Drawable?) {}

    fun setPadding(left: Int, top: Int, right: Int, bottom : Int) {}

    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {}

    var positionInChat: Int
        get() = -1
        set(value) {}

    /**
     * True only when positionInChat is -1, its default, so adapters that don't override it
     * count as floating.
     */
    var isFloating: Boolean
        get() = positionInChat == -1
        set(value) {}

    fun gravity(gravity: Int){}

    fun layoutGravity(gravity: Int) {}
}
