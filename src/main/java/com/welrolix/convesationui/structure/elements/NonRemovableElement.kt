/*
 * Chat element of type 0 that always reports itself as not removable.
 */
package com.welrolix.convesationui.structure.elements

internal class NonRemovableElement(timestamp: Long, content:String = ""): ChatElement(0, content, timestamp) {
    override val isRemovable: Boolean
        get() = false
}
