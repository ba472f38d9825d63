/*
 * Extends a chat element holder so the listener for carousel item options can be attached, or
 * cleared by passing null.
 */
package com.welrolix.convesationui.views.carousel

import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder

interface CarouselViewHolder : ChatElementComponentHolder {
    fun setCarouselItemOptionListener(listener:OptionActionListener?): Any?
}
