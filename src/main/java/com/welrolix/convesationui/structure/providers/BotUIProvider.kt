package com.welrolix.convesationui.structure.providers

/**
 * The UI parts that the bot chat handler uses: the article page (taken from the chat's UI
 * provider) and the instant feedback views.
 */
class BotUIProvider internal constructor(private val chatUIProvider: ChatUIProvider) {

    val articleUIProvider: ArticleUIProvider
        get() = chatUIProvider.articleUIProvider

    val feedbackUIProvider = FeedbackUIProvider()
}
