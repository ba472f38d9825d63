/*
 * Hook for intercepting chat elements before injection, with optional update, status and storage
 * callbacks, most with do-nothing defaults. SearchResult forms convert through ChatElementFactory
 * before reaching the ChatElement forms.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.convesationui.structure.convert.ChatElementFactory
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.sdkcore.model.SearchResult

interface ChatElementHandler {

    /**
     * Returns the element after running preInject, or null without running it when intercept
     * claims it; with the default intercept, every element passes.
     */
    fun injectElement(element: ChatElement, preInject: (() -> Unit)? = null): ChatElement? {

        return if (!intercept(element)) element.also {
            preInject?.invoke()
        } else null
    }

    fun injectElement(statement: SearchResult, preInject: (() -> Unit)? = null): ChatElement? =
        injectElement(ChatElementFactory.create(statement), preInject)

    fun updateElement(timestamp: Long, chatElement: ChatElement? = null) {}
    fun updateElement(id: String, chatElement: ChatElement? = null) {}
    fun updateStatus(chatElement: StoredElement, status: Int) {}

    /**
     * Only SourcedStatement results are converted; null input, other types and a null factory
     * result are dropped silently.
     */
    fun updateStatus(statement: SearchResult?, status: Int) {
        statement?.let { if (it is SourcedStatement) ChatElementFactory.create(it)?.let{
                element-> updateStatus(element, status)
            }
        }
    }
    fun storeElement(element: ChatElement) {}

    // return true if intercepted
    fun intercept(element: ChatElement): Boolean = false
}
