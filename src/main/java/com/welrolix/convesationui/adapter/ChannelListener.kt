package com.welrolix.convesationui.adapter

import com.welrolix.nanoengine.channel.Channel

/**
 * Told which channel (chat, e-mail, call...) the user picked from a channels row.
 */
interface ChannelListener {
    fun onChannelSelected(channel: Channel)
}
