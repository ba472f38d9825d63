/*
 * Callback receiving each option pick described by a SelectionSpec.
 */
package com.welrolix.convesationui.bold.ui

interface SelectionListener {
    fun onSelectedOption(selectionSpec: SelectionSpec)
}
