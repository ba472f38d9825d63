/*
 * Contract for a view container that shows option items.
 */
package com.welrolix.convesationui.views

import com.welrolix.convesationui.structure.ViewContainer

interface OptionsContainer<in T> : ViewContainer {
    fun setOptionActionListener(listener: OptionActionListener?){}
    fun setItems(dataItems: List<T>?){}
    /**
     * Passes the array on as a list, or null, so overriding the list overload covers both.
     */
    fun setItems(dataItems: Array<out T>?) = setItems(dataItems?.asList())
    fun notifyChanges() {}
}
