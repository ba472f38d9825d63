/*
 * Lists what the conversation UI lets driving code do. That code can inject, update and remove
 * chat elements by timestamp, id or predicate, and show dialogs and fragments. It can also update
 * or remove components by type, post notifications and toggle waiting. Deprecated members keep
 * older SearchResult-based calls working by forwarding to ChatDelegateLegacy with this delegate.
 */
package com.welrolix.convesationui.structure.handlers

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleOwner
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.NotificationEvent

interface ChatDelegate {
    fun injectElement(element: ChatElement)
    /**
     * Both updateElement forms have empty default bodies, so implementers that don't track
     * elements by timestamp or by id can leave them out.
     */
    fun updateElement(timestamp: Long, statement: ChatElement? = null) {}
    fun updateElement(id: String, statement: ChatElement? = null) {}
    /**
     * Deprecated members all have bodies that pass this to ChatDelegateLegacy, so implementers
     * need not override them.
     */
    @Deprecated(message = "replaced with separate methods for ChatElement")
    fun updateElement(timestamp: Long, statement: SearchResult? = null) = ChatDelegateLegacy.updateElement(this, timestamp, statement)
    @Deprecated(message = "replaced with updateElement(timestamp: Long, element: ChatElement?")
    fun storeElement(timestamp: Long) = ChatDelegateLegacy.storeElement(this, timestamp)
    fun removeElement(timestamp: Long)
    fun removeElement(id: String)
    fun removeElements(predicate: (ChatElement) -> Boolean)

    /**
     * Returns a Boolean to the caller about the request, as showFragment does.
     */
    fun showDialog(fragment: DialogFragment): Boolean

    fun showFragment(fragment: Fragment, addToStack: Boolean = true, containerIds: Array<Int>? = null) : Boolean
    fun removeFragment(fragment: Fragment)

    fun updateCmp(cmpType : String, cmpData : Any? = null)
    fun updateCmp(cmpType : String, data : Map<String, @JvmSuppressWildcards Any>? = null)
    fun removeCmp(cmpType: String, onlyHide: Boolean = true)
    fun notify(notification: NotificationEvent)

    /**
     * A ViewModelProvider scoped to the host, with the lifecycle owner to observe from; null
     * while the chat window has no host.
     */
    val viewModelProvider : Pair<ViewModelProvider, LifecycleOwner>?

    @Deprecated(message = "replaced with updateStatus(element: SearchResult, status: Int)")
    fun updateStatus(timestamp: Long, status: Int) = ChatDelegateLegacy.updateStatus(this, timestamp, status)
    @Deprecated("remove", ReplaceWith("injectElement(element"))
    fun injectOptions(options: List<StatementOption>, statement: SearchResult): Long? = ChatDelegateLegacy.injectOptions(this, options, statement)
    @Deprecated("remove", ReplaceWith("injectElement(element"))
    fun injectOutgoing(statement: SearchResult) = ChatDelegateLegacy.injectOutgoing(this, statement)
    @Deprecated("remove", ReplaceWith("injectElement(element"))
    fun injectIncoming(statement: SearchResult) = ChatDelegateLegacy.injectIncoming(this, statement)
    @Deprecated("remove", ReplaceWith("injectElement(element"))
    fun injectSystem(statement: SearchResult) = ChatDelegateLegacy.injectSystem(this, statement)
    @Deprecated("feedback element should inject within the statement response", ReplaceWith("injectElement(element"))
    fun injectFeedback(feedbackElement: FeedbackElement) = ChatDelegateLegacy.injectFeedback(this, feedbackElement)

    val canDelegate: Boolean
    /**
     * Default is a no-op.
     */
    fun setWaiting(waiting : Boolean){}

}
