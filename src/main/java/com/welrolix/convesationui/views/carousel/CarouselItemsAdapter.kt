/*
 * Joins option handling for MultiAnswerItem with the carousel UI setters and supplies uiContext
 * from viewContext; setData and setItemActionListener do nothing unless overridden.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import com.welrolix.convesationui.views.OptionsContainer
import com.welrolix.nanoengine.channel.request.MultiAnswerItem

interface CarouselItemsAdapter : OptionsContainer<MultiAnswerItem>, CarouselItemsUIAdapter {

    override val uiContext : Context
        get() = viewContext

    fun setData(dataItems: List<MultiAnswerItem>?, articleId: Long = 0L) {}

    fun setItemActionListener(listener: ItemListener?) {}
}
