/*
 * Defines the integer channel-type constants and reads a ContactForm from JSON with a custom
 * ChannelDeserializer. getClassType maps a channel type to the ContactForm class that represents
 * it.
 */
package com.welrolix.nanoengine.model

import androidx.annotation.IntDef
import com.google.gson.GsonBuilder
import com.welrolix.nanoengine.model.deserializers.ChannelDeserializer

object Channels {

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
    @IntDef(None, Ticket, Chat, URL, PhoneNumber)
    annotation class ChannelType

    const val None = 0
    const val Ticket = 1
    const val Chat = 3
    const val URL = 4
    const val PhoneNumber = 5

    /**
     * Builds a new Gson instance on every call.
     */
    @JvmStatic
    fun deserialize(json: String): ContactForm =
        GsonBuilder().registerTypeAdapter(ContactForm::class.java, ChannelDeserializer())
            .create().fromJson(json, ContactForm::class.java)


    /**
     * Ticket, URL, None and any unknown value all fall back to the base ContactForm class.
     */
    fun getClassType(@ChannelType channelType: Int): Class<out ContactForm> {
        return when (channelType) {
            Chat -> ChatChannel::class.java
            PhoneNumber -> PhoneNumberChannel::class.java
            else -> ContactForm::class.java
        }
    }

}
