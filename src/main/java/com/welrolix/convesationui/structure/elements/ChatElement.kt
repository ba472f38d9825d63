/*
 * Base class for conversation elements: an integer type code plus a SearchResult statement that
 * holds the element's text, id and timestamp. The content, text and eId properties and the
 * timestamp helpers all read and write through chatStatement. The statement is serialized through
 * ChatStatementAdapter, while interceptable and scope are transient, so Gson skips them. The
 * ElementModel properties map onto these fields, and the companion lists the type codes.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.annotations.JsonAdapter
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult

abstract class ChatElement : ElementModel {

    @JsonAdapter(ChatStatementAdapter::class)
    open var chatStatement: SearchResult = SearchResult.empty

    @Transient
    internal var interceptable: Boolean = true
    /**
     * Starts as -1, the UndefinedElement code, until a constructor or setType assigns it.
     */
    private var type = -1
        private set

    @Transient
    open var scope: NotificationScope = NotificationScope.UnknownScope

    constructor(type: Int) : super() {
        this.type = type
    }

    constructor(type: Int, content: String, timestamp: Long) : this(type) {
        this.content = content
        setTimestamp(timestamp)
    }

    /**
     * Same effect as the constructor above; only the order of timestamp and content differs.
     */
    constructor(type: Int, timestamp: Long, content: String) : this(type) {
        this.content = content
        setTimestamp(timestamp)
    }

    constructor(type: Int, statement: SearchResult) : this(type) {
        chatStatement = statement
    }

    fun elementType(): Int = type

    open var content: String
        get() = chatStatement.text
        set(value) {
            chatStatement.text = value
        }

    open var text: String
        get() = chatStatement.text
        set(value) {
            chatStatement.text = value
        }

    open var eId: String
        get() = chatStatement.sId
        set(value) {
            chatStatement.sId = value
        }

    /**
     * True for elements that are not storable, and for storable ones whose isStorageReady returns
     * false.
     */
    open val isRemovable: Boolean
        get() = this !is StorableChatElement || !this.isStorageReady()

    override val elemContent: String
        get() = content

    override val elemScope: NotificationScope
        get() = scope

    override val elemTimestamp: Long
        get() = timestamp()

    override val elemType: Int
        get() = type

    fun setType(type: Int) {
        this.type = type
    }

    fun setTimestamp(value: Long) {
        chatStatement.timestamp = value
    }

    fun timestamp(): Long = chatStatement.timestamp

    companion object {
        const val UndefinedElement = -1
        const val DatestampElement = 0
        const val OutgoingElement = 1
        const val IncomingElement = 2
        const val CarouselElement = 3
        const val SystemMessageElement = 4
        const val FeedbackElement = 5
        const val QuickOptionsElement = 6
        const val RemovableSystemMessageElement = 8
        const val UploadElement = 9
    }
}
