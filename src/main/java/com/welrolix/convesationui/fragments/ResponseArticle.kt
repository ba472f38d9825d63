/*
 * Exposes a BotStatement as an Article, reading each field from the statement on every access
 * rather than copying it.
 */
package com.welrolix.convesationui.fragments

import com.welrolix.nanoengine.channel.ChannelsHolder
import com.welrolix.nanoengine.model.conversation.statement.BotStatement

class ResponseArticle(private val articleResponse: BotStatement,
                      private var channelsList: ChannelsHolder? = null): Article {

    override val id: Long
        get() = articleResponse.articleId

    override val body: String
        get() = articleResponse.text

    override val title: String
        get() = articleResponse.articleMeta?.transformedTitle ?: articleResponse.statement.orEmpty()

    override val isFeedbackEnabled: Boolean?
        get() = articleResponse.feedbackEnabled

    override val channels: ChannelsHolder?
        get() = channelsList
}
