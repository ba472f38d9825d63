/*
 * Gson adapter that writes a SearchResult, or a subclass, as an envelope holding the runtime class
 * name under CLASSNAME and the serialized object under INSTANCE. Reading loads that class back
 * from the name. Reading also accepts a bare string, which becomes a SearchResult, and objects
 * without CLASSNAME, whose class is guessed from their type field.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.deserializers.StatementResponseAdapter
import com.welrolix.sdkcore.model.SearchResult
import java.lang.reflect.Type

class ChatStatementAdapter<T : SearchResult> : JsonSerializer<T>, JsonDeserializer<T> {

    private fun getClassByJson(jsonObject: JsonObject): String {
        // A type of normal, carousel, 2 or 3 maps to BotStatement; any other value, a missing type
        // or a non-primitive type maps to SearchResult.
        return (jsonObject["type"] as? JsonPrimitive)?.asString?.let {

            when (it) {

                "normal", "carousel", "2", "3" -> BotStatement::class.java.name

                else -> SearchResult::class.java.name

            }
        } ?: SearchResult::class.java.name
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(json: JsonElement, typeOfT: Type?,
                             context: JsonDeserializationContext): T {

        // A plain JSON string becomes a SearchResult built from that string.
        if (json is JsonPrimitive && json.isString) {
            return SearchResult(json.asString) as T
        }

        val jsonObject = json.asJsonObject
        var jsonObj = json

        var className = (jsonObject["CLASSNAME"] as? JsonPrimitive)?.asString ?: getClassByJson(
            jsonObject)

        // Loads the class without initializing it; a name that is unknown or not a SearchResult
        // subtype falls back to SearchResult, so the result is always a SearchResult or one of its
        // subclasses.
        val clz = try {
            Class.forName(className, false, javaClass.classLoader)
                .takeIf { SearchResult::class.java.isAssignableFrom(it) }
                ?: SearchResult::class.java
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            SearchResult::class.java
        }

        // Enveloped data is read from INSTANCE; an object without that key is read as it is.
        jsonObject["INSTANCE"]?.also { jsonObj = it }

        // When the resolved class differs from the requested type, the context deserializes it and
        // can apply any adapter registered for that class. When the two match, a plain Gson
        // without registrations is used, which avoids a context call that would reach this adapter
        // again if it is registered for that type.
        return (if (clz != typeOfT) {
            context.deserialize<SearchResult>(jsonObj, clz)
        } else {
            Gson().fromJson(jsonObj, clz) as T
        }) as T
    }


    override fun serialize(src: T, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {

        val retValue = JsonObject()
        src.also {
            // The runtime class name, not the declared type, is stored, so a BotStatement is read
            // back as a BotStatement.
            val className = src.javaClass.name
            retValue.addProperty("CLASSNAME", className)
            // The instance is serialized with a separate Gson in which only BotStatement has an
            // adapter, StatementResponseAdapter.
            val serialized =
                GsonBuilder().run {
                    registerTypeAdapter(BotStatement::class.java, StatementResponseAdapter())
                    create()
                }.toJsonTree(src)

            retValue.add("INSTANCE", serialized)
        }

        return retValue
    }
}
