/*
 * Declares chat-level settings: feature flags, voice settings and feedback settings, plus input
 * hint, FAQs, welcome article, language code and sampling level.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.model.conversation.statement.BotStatement

interface ChatConfigurationProvider : ConfigurationProvider, FeedbackConfigurationProvider {

    fun getTextInputHint(): String

    fun getFAQs(): BotStatement?

    fun getWelcomeArticleId(): String?

    fun getKbLanguageCode(): String?

    fun getEventTrackingSamplingLevel(): Float?
}
