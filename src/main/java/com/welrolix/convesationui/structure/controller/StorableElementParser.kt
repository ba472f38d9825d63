/*
 * Converts stored chat elements into any result type the caller chooses; ChatRecorder.fetch uses
 * it.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.structure.elements.StorableChatElement

interface StorableElementParser<TYPE> {
    fun parse(elements: List<StorableChatElement>): TYPE
}
