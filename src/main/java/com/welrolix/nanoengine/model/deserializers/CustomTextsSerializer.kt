package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.welrolix.nanoengine.model.conversation.statement.BotStatement

/**
 * Writes a BotStatement the way the knowledge base sends it: the option lists stand at the top
 * level of the statement, where StatementResponseAdapter reads them back.
 */
class CustomTextsSerializer : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!BotStatement::class.java.isAssignableFrom(type.rawType)) return null

        val delegate = gson.getDelegateAdapter(this, type)
        val elementAdapter = gson.getAdapter(JsonElement::class.java)

        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                val tree = delegate.toJsonTree(value)
                (tree as? JsonObject)?.getAsJsonObject("optionsHandler")?.entrySet()?.forEach { (key, option) ->
                    tree.add(key, option)
                }
                elementAdapter.write(out, tree)
            }

            override fun read(reader: JsonReader): T = delegate.read(reader)
        }
    }
}
