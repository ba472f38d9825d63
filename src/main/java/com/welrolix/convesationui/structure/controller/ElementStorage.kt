/*
 * Keyed element storage contract in which every default either does nothing or returns null or an
 * empty list.
 */
package com.welrolix.convesationui.structure.controller

interface ElementStorage<ID, ELEMENT> {
    fun get(id: ID): ELEMENT? = null
    fun getRange(start: Int = 0, end: Int = -1): List<ELEMENT> = emptyList()
    fun store(id: ID, element: ELEMENT) {}
    fun remove(id: ID) {}
    fun update(id: ID, element: ELEMENT) {}
    fun clear() {}
}
