/*
 * Marks an element as sticky and by default supplies one sticky notification string,
 * clear_sticky_element, which implementers may override.
 */
package com.welrolix.convesationui.structure.elements

interface StickyElement {

    fun getStickyNotifications(): List<String> = listOf("clear_sticky_element")
}
