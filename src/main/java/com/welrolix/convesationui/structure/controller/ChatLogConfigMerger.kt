/*
 * Copies each scope's chat-log-request flag from the map into the configuration, always passing
 * false as the third argument; scopes absent from the map are left untouched.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.nanoengine.model.configuration.ChatConfiguration2
import com.welrolix.sdkcore.model.NotificationScope

private const val TAG_ChatController = "ChatController"

fun mergeChatLogRequestEnalability(configuration: ChatConfiguration2, map: Map<NotificationScope, Boolean>) {
    map.forEach { entry -> configuration.enableChatLogRequest(entry.key, entry.value, false) }
}
