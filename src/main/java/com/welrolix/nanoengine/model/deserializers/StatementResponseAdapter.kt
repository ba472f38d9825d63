/*
 * Converts BotStatement to and from JSON. Reading binds the object with a plain Gson. Writing
 * builds a Gson with CustomTextsSerializer registered as a type adapter factory and returns the
 * statement as a tree.
 */
package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementOptions
import java.lang.reflect.Type

class StatementResponseAdapter : JsonSerializer<BotStatement>,
    JsonDeserializer<BotStatement> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): BotStatement {

        return Gson().run {
            fromJson(json, BotStatement::class.java).also {
                // Options are bound from the same top-level keys as the statement, not from a
                // nested object, and stored in optionsHandler.
                it.optionsHandler = fromJson(json, StatementOptions::class.java)
            }
        }
    }

    override fun serialize(
        src: BotStatement?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement = GsonBuilder()
        .registerTypeAdapterFactory(CustomTextsSerializer())
        .create()
        .run { toJsonTree(src) }
}
