/*
 * Read-only data that the article fragments need: id, body, title, feedback flag and channels.
 */
package com.welrolix.convesationui.fragments

import com.welrolix.nanoengine.channel.ChannelsHolder

interface Article {
    val id: Long
    val body: String
    val title: String
    val isFeedbackEnabled: Boolean?

    val channels : ChannelsHolder?
}
