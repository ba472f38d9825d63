/*
 * Turns a JSON array into a list of Channel objects, each built by ChannelDeserializer, so every
 * entry is bound to the subclass its own "channel" code selects.
 */
package com.welrolix.nanoengine.model.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.welrolix.nanoengine.channel.Channel
import java.lang.reflect.Type

class ChannelListDeserializer: JsonDeserializer<List<Channel>?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): List<Channel>? {

        val deserializer = ChannelDeserializer()

        // A null element gives an empty list. A non-array element makes Gson's asJsonArray throw.
        return json?.asJsonArray
            ?.map { deserializer.deserialize(it, Channel::class.java, context) }
            ?: arrayListOf()
    }
}
