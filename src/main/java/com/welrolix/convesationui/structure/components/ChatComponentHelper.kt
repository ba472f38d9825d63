package com.welrolix.convesationui.structure.components

import android.view.ViewGroup

/**
 * What the chat fragment does with all its components at once, and how a component's view joins a
 * container of the chat screen.
 */
object ChatComponentHelper {

    /**
     * Runs over a copy, so the action may change the map.
     */
    @JvmStatic
    fun forAll(components: Map<String, ChatComponent<*>>, action: (ChatComponent<*>) -> Unit) {
        components.values.toList().forEach(action)
    }

    /**
     * A component without a view adds nothing; a view still held by an earlier container moves.
     */
    @JvmStatic
    fun addView(container: ViewGroup, component: ChatComponent<*>) {
        component.getView()?.let { view ->
            if (view.parent === container) return
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
        }
    }
}
