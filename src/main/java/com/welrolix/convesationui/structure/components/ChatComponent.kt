package com.welrolix.convesationui.structure.components

import android.view.View
import com.welrolix.convesationui.structure.ComponentEvent
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable

/**
 * A part of the chat screen around the conversation (chatbar, input, queue and uploads strips,
 * typing indicator, read-out), fed by the chat handler through NRConversationFragment.
 * Members a component does not support keep their no-op defaults.
 */
interface ChatComponent<in DATA> {

    /**
     * The view the fragment adds to the chat; null for components without one.
     */
    fun getView(): View? = null

    /**
     * Registered with the fragment's notification dispatcher when the component is created.
     */
    val notifier: Notifiable?
        get() = null

    /**
     * The dispatcher the component can notify through.
     */
    var noticeDispatcher: DispatchContinuation?
        get() = null
        set(value) {}

    fun update(data: DATA) {}

    fun enable(enable: Boolean) {}

    fun pause() {}

    fun clear() {}

    fun setListener(listener: ((ComponentEvent) -> Unit)?) {}
}
