package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.text.Spanned
import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter

/**
 *  This a [BubbleContentUIAdapter] UI element base adapter
 * */
interface BubbleContentAdapter : BubbleContentUIAdapter, ViewContainer {

    /**
     * Sets the [text] to the UI element.
     * [onLinkPress] is called with the url of a pressed link.
     * */
    fun setText(text: Spanned, onLinkPress: ((String) -> Unit)? = null) {}

    /**
     * Sets the [status] of the UI element.
     * */
    fun setStatus(status:Int, statusText: String? = null)

    /**
     * Sets the [time] of the UI element.
     * */
    fun setTime(time:Long) {}

    /**
     * The UI context is the adapter's own view context.
     */
    override val uiContext: Context
        get() = viewContext

}
