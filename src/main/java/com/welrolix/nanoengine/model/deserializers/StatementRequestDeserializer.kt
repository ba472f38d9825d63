/*
 * Chooses the target class from the JSON keys: an object with a "postback" key is bound as
 * PostbackStatement, and any other object as the requested type. A fresh Gson does the binding,
 * without the caller's context.
 */
package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.welrolix.nanoengine.model.conversation.statement.PostbackStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import java.lang.reflect.Type

class StatementRequestDeserializer: JsonDeserializer<StatementRequest> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext): StatementRequest {

        val statementType: Type? = if (json.asJsonObject.has("postback")) PostbackStatement::class.java else typeOfT

        return Gson().fromJson(json, statementType)
    }
}
