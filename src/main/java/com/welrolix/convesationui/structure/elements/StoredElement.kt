/*
 * Chat element that can be stored: it keeps a status beside its statement and exposes type, id,
 * text, scope, timestamp and status through StorableChatElement. Its storage key is the element's
 * JSON from a shared Gson that writes SearchResult values through ChatStatementAdapter. Text and
 * scope read and write through content and chatStatement, so changes land in the underlying
 * statement.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.welrolix.nanoengine.channel.AgentMode
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class StoredElement : ChatElement, StorableChatElement {
    companion object {
        internal val elementGson: Gson = GsonBuilder().apply { registerTypeAdapter(SearchResult::class.java, ChatStatementAdapter<SearchResult>()) }.create()
    }

    /**
     * JvmName makes the Java getter status(), keeping it apart from the getStatus() override
     * below, which would otherwise clash with it on the JVM.
     */
    @get:JvmName("status")
    var status: Int = -1

    constructor(type: Int) : super(type)

    constructor(type:Int, statement: SearchResult, status:Int = -1): super(type, statement) {
        this.status = status
    }

    constructor(type:Int, chatElement: StoredElement) : this(type, chatElement.chatStatement, chatElement.status)

    /**
     * Rebuilds from any StorableChatElement, keeping type, timestamp, scope and status, but
     * content starts empty.
     */
    constructor(element:StorableChatElement):this(
        type = element.type,
        statement = SearchResult("", element.getTimestamp(), element.scope),
        status = element.getStatus()
    )

    @JvmOverloads
    constructor(
        type: Int,
        content:String = "",
        scope: NotificationScope,
        timestamp: Long = IdAndTimeGenerator.generateTimestamp(),
        status: Int = -1
    ): this(type, SearchResult(content, timestamp, scope), status)

    /**
     * Timestamp-first form that forwards to the constructor above.
     */
    constructor(
        type: Int,
        timestamp: Long,
        content: String,
        scope: NotificationScope,
        agentType: AgentMode = AgentMode.None,
        status: Int = -1
    ) : this(type, content, scope, timestamp, status)

    open override var text: String
        get() = content
        set(value) {
            content = value
        }

    override val type: Int
        get() = elementType()

    override val id: String
        get() =  eId

    open override val storageKey: ByteArray
        get() = elementGson.toJson(this).toByteArray()

    open override var scope: NotificationScope
        get() = chatStatement.scope
        set(value) {
            chatStatement.scope = value
        }

    open override fun getTimestamp(): Long = timestamp()

    override fun getStatus(): Int = status

    override val elemContent: String get() = content

    override val elemScope: NotificationScope get() = scope

    override val elemTimestamp: Long get() = timestamp()

    /**
     * Uses ChatElement's elemType, which OutgoingElement reaches through super<StoredElement>.
     */
    override val elemType: Int get() = super<ChatElement>.elemType
}
