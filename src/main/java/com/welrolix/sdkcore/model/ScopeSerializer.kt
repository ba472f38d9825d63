/*
 * Gson adapter that writes a NotificationScope as an object with one "scope" property holding its
 * name. It reads that name back through NotificationScope.find.
 */
package com.welrolix.sdkcore.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ScopeSerializer : JsonDeserializer<NotificationScope>, JsonSerializer<NotificationScope> {

    override fun serialize(scope: NotificationScope, typeOfSrc : Type, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.addProperty("scope", scope.name)
        return jsonObject
    }

    /**
     * A null json, an absent property or a null string yields UnknownScope, which is also find's
     * fallback here. A non-object element makes asJsonObject throw.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): NotificationScope {
        val scope = json?.asJsonObject?.get("scope")?.asString
        scope?.let {
           return NotificationScope.find(it, NotificationScope.UnknownScope)
        }

        return NotificationScope.UnknownScope
    }
}
