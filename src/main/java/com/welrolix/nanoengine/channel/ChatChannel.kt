/*
 * Chat variant of Channel. Its type and name are always Chat, whatever the channel string holds,
 * and it adds the chat provider settings.
 */
package com.welrolix.nanoengine.channel

class ChatChannel : Channel() {

    override val channelType: Int
        get() = ChannelHelper.Chat

    override val channelTypeName: String
        get() = "Chat"

    /**
     * Only this class can set apiKey, or Gson when it fills fields during parsing.
     */
    var apiKey: String? = null
        get() = field
        private set

    var chatProvider: String? = null

    var providerConfig: String? = null

    var providerName: String? = null
}
