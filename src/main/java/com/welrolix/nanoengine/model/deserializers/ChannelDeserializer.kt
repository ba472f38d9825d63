/*
 * Reads the numeric "channel" field, asks ChannelHelper for the matching Channel subclass and
 * binds the whole object to it with a fresh Gson. A missing field is read as code 0, and a failed
 * cast gives a plain Channel.
 */
package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.welrolix.nanoengine.channel.Channel
import com.welrolix.nanoengine.channel.ChannelHelper
import java.lang.reflect.Type

class ChannelDeserializer: JsonDeserializer<Channel?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Channel {

        val channelCode: Int = json?.asJsonObject?.getAsJsonPrimitive("channel")?.asInt ?: 0
        val channelType: Class<out Channel> = ChannelHelper.getClassType(channelCode)

        return Gson().fromJson(json, channelType) as? Channel ?: Channel()
    }
}
