/*
 * Chat element listener that also receives maps of replacement storable elements from a position,
 * then a done signal.
 */
package com.welrolix.convesationui.utils

import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.history.ChatElementListener

internal interface ElementMigration: ChatElementListener {

    fun onReplace(from: Int, migration: Map<String, StorableChatElement?>)

    fun onDone()
}
