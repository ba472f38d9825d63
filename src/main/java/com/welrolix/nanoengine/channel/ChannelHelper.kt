/*
 * Defines the numeric channel type codes and maps each code to the Channel class used for it.
 * deserialize parses a JSON string into a Channel through ChannelDeserializer.
 */
package com.welrolix.nanoengine.channel

import com.google.gson.GsonBuilder
import com.welrolix.nanoengine.model.deserializers.ChannelDeserializer

object ChannelHelper {

    const val None: Int = 0
    const val Ticket:Int = 1
    const val Chat:Int = 3
    const val PhoneNumber:Int = 5
    const val URL:Int = 4

    @JvmStatic
    fun deserialize(json: String): Channel = GsonBuilder().apply {
        registerTypeAdapter(Channel::class.java, ChannelDeserializer())
    }.create()

        .fromJson(json, Channel::class.java)

    /**
     * Only Chat and PhoneNumber have their own subclasses. Ticket, URL, None and any unknown code
     * all get the base Channel.
     */
    fun getClassType(channelType: Int): Class<out Channel> {
        return when (channelType) {
            Ticket -> Channel::class.java
            Chat -> ChatChannel::class.java
            PhoneNumber -> PhoneChannel::class.java
            else /*URL, None*/ -> Channel::class.java
        }
    }
}
