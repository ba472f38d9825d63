/*
 * Lets a listener claim an element. The default returns false and claims none.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.elements.ElementModel

interface InterceptElement {
    fun intercept(element: ElementModel): Boolean = false
}
