/*
 * Reads a chat element from JSON in three layouts. The statement may sit under chatStatement in
 * the CLASSNAME/INSTANCE envelope written by ChatStatementAdapter, sit there as a plain object, or
 * be flat, with its fields at the element's top level. The element is always parsed whole first.
 * For the plain and flat layouts the statement is then parsed again as the type chosen by
 * statementType, taking a statement request built from its postback, a fallback sId and a resolved
 * scope.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.welrolix.convesationui.structure.convert.statementType
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.getArticleId
import com.welrolix.nanoengine.model.deserializers.StatementRequestDeserializer
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.ScopeSerializer
import com.welrolix.sdkcore.model.SearchResult
import java.lang.reflect.Type

class ChatElementDeserializer<T : ChatElement> : JsonDeserializer<T> {
    override fun deserialize(jsonElement: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): T {

        // Starts as the whole element object and is narrowed to the nested statement when that
        // statement is a plain object; it names whatever JSON the statement is re-read from.
        var chatStatementJson = jsonElement?.asJsonObject
        var scopeJson: JsonElement? = null

        // A fresh Gson is built on each call, so SearchResult, StatementRequest and
        // NotificationScope values inside the element go through these adapters.
        val deserializer: Gson = GsonBuilder().apply {

            registerTypeAdapter(SearchResult::class.java, ChatStatementAdapter<SearchResult>())
            registerTypeAdapter(StatementRequest::class.java, StatementRequestDeserializer())
            registerTypeAdapter(NotificationScope::class.java, ScopeSerializer())

        }.create()

        val chatStatement = chatStatementJson?.get("chatStatement")
                ?.takeIf { it is JsonObject }
                ?.asJsonObject

        chatStatement?.let {
            // A nested object without CLASSNAME is not in the adapter envelope, so it becomes the
            // statement source, and the element-level scope is kept as a later fallback.
            if (!it.has("CLASSNAME")) {
                chatStatementJson = it
                scopeJson = jsonElement?.asJsonObject?.get("scope")
            }
        }

        return try {

            (deserializer.fromJson(jsonElement, typeOfT) as T).apply element@{

                // True when there is no nested statement object (flat layout) or when the nested
                // one was taken as the source above; an enveloped statement was already fully
                // built by the first parse and is left as it is.
                if (chatStatement == null || chatStatement == chatStatementJson) {

                    val statementType = (typeOfT as? Class<ChatElement>)
                            ?.statementType()

                    // For bot statements, a non-empty postback string becomes a statementRequest
                    // object holding the postback and its article id, which the StatementRequest
                    // deserializer then reads; an empty or missing postback adds nothing.
                    if (statementType == BotStatement::class.java) {
                        chatStatementJson?.get("postback")?.let { jsonPostback ->

                            val jsonPostbackValue = jsonPostback.asString.takeIf {
                                !it.isEmpty()
                            }

                            jsonPostbackValue?.also {

                                val statementRequest = JsonObject().apply {
                                    addProperty("postback", jsonPostbackValue)
                                    addProperty("postbackArticleId", getArticleId(jsonPostbackValue))
                                }

                                chatStatementJson?.add("statementRequest", statementRequest)
                            }
                        }
                    }

                    (deserializer.fromJson(chatStatementJson, statementType) as SearchResult).apply {
                        // Keeps the id from the first-pass statement when the re-read one has
                        // none.
                        if (sId == null) sId = this@element.chatStatement.sId

                        // Scope is chosen in this order: the re-read statement's scope, then the
                        // first-pass statement's, then the element-level scope JSON, each skipped
                        // when null or Unknown, and UnknownScope if none is left. For example, a
                        // plain nested statement with no scope inside an element that has a scope
                        // field takes the element's scope.
                        scope = this.scope?.takeIf { it != NotificationScope.UnknownScope }
                                ?: this@element.chatStatement.scope?.takeIf { it != NotificationScope.UnknownScope }
                                ?: scopeJson?.let { deserializer.fromJson(it, NotificationScope::class.java) }
                                ?: NotificationScope.UnknownScope
                    }.also {
                        this@element.chatStatement = it
                    }

                }
            }
        } catch (e: JsonSyntaxException) {
            try {
                // Only a non-null object with no chatStatement key is retried, by wrapping it as
                // {chatStatement: ...} and parsing again; in every other case the original error
                // is rethrown.
                if (chatStatementJson?.has("chatStatement") != false) {
                    throw e
                }
                (deserializer.fromJson("{chatStatement: $chatStatementJson}", typeOfT) as T)
            } catch (e: Exception) {
                // A failed retry, like the rethrown original error, is printed and then passed on
                // to the caller.
                e.printStackTrace()
                throw e
            }
        }
    }

    companion object {

        const val StorableIdProperty = "storableId"
    }
}
