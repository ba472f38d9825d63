/*
 * Event under EventName that pairs a component type with a state string, such as Activated or
 * Idle.
 */
package com.welrolix.convesationui.structure

import com.welrolix.sdkcore.utils.Event

class ComponentEvent(val cmpType : String, val state:String) : Event(EventName){

    companion object {
        const val EventName = "Component"
        const val Activated = "activated"
        const val Idle = "idle"
    }
}
