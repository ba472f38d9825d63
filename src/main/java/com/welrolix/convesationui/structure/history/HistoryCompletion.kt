/*
 * A Completion over a list of chat elements, seen from Java without a wildcard type.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.sdkcore.utils.Completion

interface HistoryCompletion : Completion<@JvmSuppressWildcards List<ChatElement>>
