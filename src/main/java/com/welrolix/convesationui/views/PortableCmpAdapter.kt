package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import com.welrolix.convesationui.structure.components.ChatComponent

interface PortableCmpAdapter<in DATA> : ChatComponent<DATA> {

    fun setFloating(value: Boolean) {}

    fun setBackground(background: Drawable?) {}

    fun setPadding(left: Int, top: Int, right: Int, bottom : Int) {}

    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {}

    fun setPositionInChat(value: Int){}

    fun getPositionInChat(): Int = -1

    /**
     * True only when getPositionInChat returns -1, its default, so adapters that don't override it
     * count as floating.
     */
    fun isFloating() = getPositionInChat() == -1

    fun gravity(gravity: Int){}

    fun layoutGravity(gravity: Int) {}
}
