/*
 * Reaches the PopupWindow behind an AutoCompleteTextView by reflection: the view's mPopup field
 * yields a ListPopupWindow, whose own mPopup field yields the PopupWindow. Any exception along the
 * way gives null instead of propagating.
 */
package com.welrolix.convesationui.views.autocomplete

import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import java.lang.reflect.Field

// Reads a declared field of the view's class or of its nearest superclass declaring it.
@Suppress("UNCHECKED_CAST")
private fun <T : Any> getProperty(view: AutoCompleteTextView, property: String): T? {

    fun findField(clazz: Class<*>): Field? {
        return try {
            clazz.getDeclaredField(property)
        } catch (e: NoSuchFieldException) {
            // Walks up the class hierarchy; a class with no superclass ends the search with null.
            clazz.superclass?.let { findField(it) }
        }
    }
    findField(view.javaClass)?.let { field ->
        field.isAccessible = true
        return field.get(view) as T?
    }
    return null
}

internal fun internalPopup(view: AutoCompleteTextView): PopupWindow? {
    return try {
        val popupProperty = getProperty<ListPopupWindow>(view, "mPopup")
        if (popupProperty != null) {
            // Only the ListPopupWindow's exact runtime class is searched here, not its
            // superclasses as getProperty does.
            popupProperty.javaClass.getDeclaredField("mPopup")
                .apply { isAccessible = true }.get(popupProperty) as? PopupWindow
        } else null
    } catch (ex: Exception) {
        null
    }
}
