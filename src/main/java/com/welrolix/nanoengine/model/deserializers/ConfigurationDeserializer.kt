/*
 * Builds an SdkConfig by binding the same root object several times with a delegate Gson that
 * routes ChatConfiguration2 through ConversationSettingsDeserializer. It then writes feedback
 * settings, the translation map from getDictionary, custom texts, the voice flag, FAQ entries, the
 * welcome article id and the autocomplete flag onto the result. A "controlGroup" key stops
 * everything before any binding.
 */
package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welrolix.nanoengine.CustomNoAnswerText
import com.welrolix.nanoengine.FeedbackConfig
import com.welrolix.nanoengine.SdkConfig
import com.welrolix.nanoengine.channel.SearchResponse
import com.welrolix.nanoengine.model.configuration.ChatConfiguration2
import java.lang.reflect.Type
import java.security.AccessControlException

class ConfigurationDeserializer : JsonDeserializer<SdkConfig> {

    /**
     * All four tokens describe the same String-to-String map; Gson needs a TypeToken subclass to
     * keep the generic type at runtime.
     */
    private class FeedbackMapTypeToken : TypeToken<MutableMap<String, String>>()
    private class ThumbsMapTypeToken : TypeToken<MutableMap<String, String>>()
    private class FeedbackDictionaryTypeToken : TypeToken<MutableMap<String, String>>()
    private class ThumbsDictionaryTypeToken : TypeToken<MutableMap<String, String>>()

    /**
     * Accepts either a JSON object or a string that embeds one, and merges the "feedback" and
     * "thumbs" maps, with thumbs keys overwriting feedback keys. Null input gives an empty map,
     * and a JsonSyntaxException returns whatever was gathered before it.
     */
    private fun getDictionary(dictionaryJson: JsonElement?, gson: Gson): MutableMap<String, String> {
        var feedbackTranslationsMap = mutableMapOf<String, String>()
        dictionaryJson ?: run {
            return feedbackTranslationsMap
        }
        try {

            (dictionaryJson as? JsonObject)?.also {
                feedbackTranslationsMap = gson.fromJson<MutableMap<String, String>?>(dictionaryJson.get("feedback"), FeedbackMapTypeToken().type) ?: feedbackTranslationsMap
                try {
                    gson.fromJson<MutableMap<String, String>?>(dictionaryJson.get("thumbs"), ThumbsMapTypeToken().type)?.let { feedbackTranslationsMap.putAll(it) }
                } catch (e: JsonSyntaxException) { /* ignore error */ }
            } ?: dictionaryJson.asString?.also {  dictionaryString ->

                val startIndex = dictionaryString.indexOf("={")
                if (startIndex > -1) {
                    // Starts just after "=", so the text begins at "{", and drops the string's
                    // last character. For {d={"a":1}} the "={" is at index 2, which yields
                    // {"a":1}.
                    val embeddedJson = dictionaryString.substring(startIndex + 1, dictionaryString.length -1)
                    val embeddedDictionary = JsonParser.parseString(embeddedJson)
                    if (null != embeddedDictionary.asJsonObject["feedback"]) {
                        feedbackTranslationsMap.putAll(gson.fromJson(embeddedDictionary.asJsonObject["feedback"], FeedbackDictionaryTypeToken().type))
                    }
                    if (null != embeddedDictionary.asJsonObject["thumbs"]) {
                        feedbackTranslationsMap.putAll(gson.fromJson(embeddedDictionary.asJsonObject["thumbs"], ThumbsDictionaryTypeToken().type))
                    }
                }
            }

        } catch (error: JsonSyntaxException) {/* ignore error */
        }

        return feedbackTranslationsMap
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SdkConfig? {

        // Only the key's presence is checked, whatever its value; it ends deserialization with an
        // AccessControlException.
        if(json?.asJsonObject?.has("controlGroup") == true){
            throw AccessControlException("This client is on 'ControlGroup'. Configurations are not available.")
        }

        // This builder, not the caller's context, carries the ChatConfiguration2 adapter used by
        // the binds below.
        val delegate = GsonBuilder()
            .registerTypeAdapter(ChatConfiguration2::class.java, ConversationSettingsDeserializer())
            .create()

        val config = delegate.fromJson(json, SdkConfig::class.java)

        config.feedbackConfiguration = delegate.fromJson(json, FeedbackConfig::class.java)

        val languageDictionary = json?.asJsonObject?.get("languageDictionary")
        val feedbackMap = getDictionary(languageDictionary, delegate)
        config.feedbackConfiguration.dictionary = feedbackMap.toMutableMap<String, String?>()

        val customTextsConfig: CustomNoAnswerText = delegate.fromJson(json, CustomNoAnswerText::class.java)
        config.conversationSettings.customTextsConfig = customTextsConfig

        // Applied after the base bind, so a top-level voiceEnabled overrides any speech setting
        // already on conversationSettings.
        json?.asJsonObject?.get("voiceEnabled")?.asBoolean?.also { speechEnabled ->
            config.conversationSettings.speechEnable(speechEnabled)
        }

        val faqDataElement = json?.asJsonObject?.get("faqData")
        if (null != faqDataElement && faqDataElement is JsonArray) {
            val searchResponses = delegate.fromJson(faqDataElement, Array<SearchResponse>::class.java) as Array<SearchResponse>
            config.faqData = searchResponses
        }

        val onloadQuestionIdElement = json?.asJsonObject?.get("onloadQuestionId")
        val onload = onloadQuestionIdElement?.asString
        // An onloadQuestionId of "-1" becomes null, as does a missing key. Any other value is
        // stored as given.
        config.welcomeArticleId = if (onload != "-1") {
            onload
        } else {
            null
        }
        config.autocompleteEnabled = json?.asJsonObject?.get("autocompleteEnabled")?.asBoolean ?: false
        return config
    }
}
