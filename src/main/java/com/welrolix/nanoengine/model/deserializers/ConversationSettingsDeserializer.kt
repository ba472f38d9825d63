/*
 * Binds the "data" object to ChatConfiguration2 with a fresh Gson, then applies the feedback
 * flags, the timeout and the outer speech flag through its methods. A missing "data" key or a null
 * bind gives a default ChatConfiguration2.
 */
package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.welrolix.nanoengine.model.configuration.ChatConfiguration2
import java.lang.reflect.Type

class ConversationSettingsDeserializer: JsonDeserializer<ChatConfiguration2> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ChatConfiguration2? {

        val gson = Gson()

        val data = json?.asJsonObject?.get("data")

        data?.let {

            return gson.fromJson(data, ChatConfiguration2::class.java)?.apply {

                // Missing feedback flags are passed as false and a missing timeout as 0, which
                // replaces any values set by the bind.
                feedbackEnable(
                    data.asJsonObject["feedbackEnabled"]
                        ?.asBoolean
                        ?: false,
                    data.asJsonObject["feedbackPerAnswer"]
                        ?.asBoolean
                        ?: false
                )

                feedbackTimeout(
                    data.asJsonObject.getAsJsonPrimitive("feedbackTimeout")
                        ?.asInt
                        ?: 0
                )

                // speechEnabled is read from the outer object, not from data, and is applied only
                // when present.
                json?.asJsonObject?.getAsJsonPrimitive("speechEnabled")?.asBoolean?.also { speechEnabled ->
                    speechEnable(speechEnabled)
                }
            } ?: ChatConfiguration2()
        }

        return ChatConfiguration2()
    }
}
