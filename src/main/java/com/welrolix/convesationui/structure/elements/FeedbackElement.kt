/*
 * Chat element for a bot feedback prompt with positive and negative values and a selected feedback
 * type. The BotStatement is kept in statementResponse while the ChatElement base gets an empty
 * SearchResult, so scope, articleId and feedbackMeta read through statementResponse. Storage waits
 * until selectedType is non-null, and the storage key is the element's own Gson JSON.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult

class FeedbackElement(statement: BotStatement,
                      var positiveValue: String,
                      var negativeValue: String,
                      var selectedType:String? = statement.feedbackMeta?.feedbackType ) :
    ChatElement(ChatElement.FeedbackElement, statement = SearchResult("", scope = NotificationScope.NanoBotScope)),
    StorableChatElement, FeedbackElementModel {

    constructor() : this(BotStatement(scope = NotificationScope.NanoBotScope),"","")

    val articleId get() = statementResponse.articleId
    val feedbackMeta get() = statementResponse.feedbackMeta
    /**
     * Serialized through ChatStatementAdapter when this element is turned into JSON.
     */
    @JsonAdapter(ChatStatementAdapter::class)
    val statementResponse: BotStatement = statement

    override val id: String
        get() = eId

    var displayType = 1

    override var scope: NotificationScope
        get() = statementResponse.scope
        set(value) { statementResponse.scope = value }

    /**
     * The setter ignores its input; a null selectedType yields " feedback".
     */
    override var text: String
        get() = "${selectedType ?: ""} feedback"
        set(value) {}

    override val storageKey: ByteArray
        get() = Gson().toJson(this).toByteArray()

    override fun getTimestamp(): Long = timestamp()

    override val type: Int
        get() = 5

    override fun isStorageReady(): Boolean = selectedType != null

    override val elemSelectedType: String?
        get() = selectedType
}
