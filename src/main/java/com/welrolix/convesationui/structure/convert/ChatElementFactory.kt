/*
 * Builds chat UI elements from live search results, bot statements or stored records. Live objects
 * are wrapped according to their runtime type. Stored records are parsed from their storage key as
 * JSON, with the target class taken from typeToChatElementClass. Status and timestamp are then
 * copied over from the record. When parsing gives no element or the JSON is malformed, a
 * StoredElement marked with status -2 is returned instead.
 */
package com.welrolix.convesationui.structure.convert

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.welrolix.convesationui.structure.elements.CarouselElement
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ChatElementDeserializer
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.IncomingElement
import com.welrolix.convesationui.structure.elements.IncomingStatementElement
import com.welrolix.convesationui.structure.elements.OutgoingElement
import com.welrolix.convesationui.structure.elements.RemovableElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.structure.elements.SystemMessageElement
import com.welrolix.convesationui.views.chatelement.UploadElement
import com.welrolix.convesationui.views.chatelement.UploadStatement
import com.welrolix.nanoengine.model.conversation.statement.BaseStatement
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.FeedbackState
import com.welrolix.sdkcore.model.Notification
import com.welrolix.sdkcore.model.RemovalNotification
import com.welrolix.sdkcore.model.SearchResult

object ChatElementFactory {

    /**
     * Built once on first use, with ChatElementDeserializer registered for ChatElement so that
     * polymorphic elements can be read back.
     */
    private val desCEGson: Gson by lazy {
        GsonBuilder().apply {
            registerTypeAdapter(ChatElement::class.java, ChatElementDeserializer<ChatElement>())
        }.create()
    }

    /**
     * The when takes the first branch that matches, so the order of the checks decides the wrapper
     * when an object fits several of these types. Anything that matches none of them becomes an
     * OutgoingElement.
     */
    @JvmStatic
    fun create(statement: SearchResult): StoredElement =

        when (statement) {
            is UploadStatement -> UploadElement(statement)
            is RemovalNotification -> RemovableElement(statement)
            is Notification -> SystemMessageElement(statement = statement)
            is BotStatement -> create(statement)
            is BaseStatement -> IncomingElement(statement = statement)
            else -> OutgoingElement(statement = statement)
        }

    /**
     * Only a responseType of "carousel" maps to 3 and gives a CarouselElement. A null or any other
     * value maps to 2 and gives an IncomingStatementElement.
     */
    @JvmStatic
    fun create(statement: BotStatement): IncomingStatementElement =

        if (getRemoteChatElementType(statement.responseType) != 3)
            IncomingStatementElement(statement = statement)
        else
            CarouselElement(statement = statement)

    /**
     * Codes 2 and 3 match the incoming and carousel codes read by typeToChatElementClass.
     */
    fun getRemoteChatElementType(responseType: String?): Int {
        return when (responseType) {
            "carousel" -> 3
            else -> 2
        }
    }

    @JvmStatic
    fun create(storableElement: StorableChatElement): ChatElement {
        var chatElement: ChatElement

        // The storage key turned into a String is the JSON text, and is the receiver (this) for
        // the rest of the block.
        with(String(storableElement.storageKey)) {

            val type = typeToChatElementClass(storableElement)

            // Fallback: a stored element marked -2, wrapped by the target type when it has a StoredElement constructor
            fun createStoredElement(storableElement: StorableChatElement): ChatElement {
                var element: ChatElement = StoredElement(storableElement).apply {
                    status = -2
                }
                try {
                    // This needs a public constructor taking a single StoredElement. If the class
                    // has none, the plain StoredElement with status -2 is returned.
                    element = type.getConstructor(StoredElement::class.java).newInstance(element) as ChatElement
                } catch (e: NoSuchMethodException) {
                }
                return element
            }

            try {
                // The as? cast turns a result that is not a ChatElement into null, which goes to
                // the fallback below.
                val deserialized = desCEGson.fromJson(this, type) as? ChatElement

                if (deserialized != null) {
                    chatElement = deserialized

                    when (val element = chatElement) {

                        is StoredElement -> {
                            // A stored status of -1 leaves the deserialized status untouched. Any
                            // other value, for example 2, overwrites it.
                            storableElement.getStatus()
                                    .takeIf { it != -1 }
                                    ?.let { element.status = it }
                            element.setTimestamp(storableElement.getTimestamp())
                        }

                        is FeedbackElement -> {
                            element.setTimestamp(storableElement.getTimestamp())
                            // Only a response with no feedbackMeta gets placeholder text,
                            // articleId -1 and a FeedbackState built from selectedType. Existing
                            // meta is left as it is.
                            element.statementResponse.run {
                                if (this.feedbackMeta == null)
                                    this
                                else null

                            }?.apply {
                                text = "@Transient"
                                articleId = -1
                                feedbackMeta = FeedbackState(true, element.selectedType)
                            }

                        }
                    }
                } else {
                    chatElement = createStoredElement(storableElement)
                }

                chatElement.eId
                chatElement.elementType()
                chatElement.javaClass.simpleName

            } catch (e: JsonSyntaxException) {
                // Malformed JSON takes the same fallback as a null result.
                chatElement = createStoredElement(storableElement)
            }

            return chatElement
        }
    }
}
