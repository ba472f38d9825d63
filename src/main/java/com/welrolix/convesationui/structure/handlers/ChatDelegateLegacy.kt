/*
 * Maps each deprecated ChatDelegate call onto the two element calls that replaced it: updates go
 * through updateElement, keyed by timestamp, and insertions through injectElement, with an element
 * built from the statement. Incoming statements get their element from ChatElementFactory, while
 * outgoing and system statements are wrapped directly in their own element types.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.convesationui.structure.convert.ChatElementFactory
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.OptionsElement
import com.welrolix.convesationui.structure.elements.OutgoingElement
import com.welrolix.convesationui.structure.elements.SystemMessageElement
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.sdkcore.model.SearchResult

/**
 * The deprecated ChatDelegate calls, done with the element calls that replaced them.
 */
internal object ChatDelegateLegacy {

    /**
     * A null statement gives a null element, which is the same call storeElement makes for its
     * timestamp.
     */
    fun updateElement(delegate: ChatDelegate, timestamp: Long, statement: SearchResult?) =
        delegate.updateElement(timestamp, statement?.let { ChatElementFactory.create(it) as ChatElement })

    /**
     * The typed null picks the updateElement overload that takes a ChatElement, so only the
     * timestamp carries information.
     */
    fun storeElement(delegate: ChatDelegate, timestamp: Long) =
        delegate.updateElement(timestamp, null as ChatElement?)

    /**
     * Status updates now go with the element (updateElement), so a bare timestamp changes nothing.
     */
    fun updateStatus(delegate: ChatDelegate, timestamp: Long, status: Int) {}

    /**
     * Returns the timestamp of the options element, which identifies it.
     */
    fun injectOptions(delegate: ChatDelegate, options: List<StatementOption>, statement: SearchResult): Long? =
        OptionsElement(options, statement).also { delegate.injectElement(it) }.timestamp()

    fun injectOutgoing(delegate: ChatDelegate, statement: SearchResult) =
        delegate.injectElement(OutgoingElement(statement = statement))

    /**
     * Unlike the outgoing and system calls, ChatElementFactory picks the element type from the
     * statement itself.
     */
    fun injectIncoming(delegate: ChatDelegate, statement: SearchResult) =
        delegate.injectElement(ChatElementFactory.create(statement))

    fun injectSystem(delegate: ChatDelegate, statement: SearchResult) =
        delegate.injectElement(SystemMessageElement(statement = statement))

    fun injectFeedback(delegate: ChatDelegate, feedbackElement: FeedbackElement) =
        delegate.injectElement(feedbackElement)
}
