/*
 * Holds the state of an article screen and passes work out to whoever observes it. onEventCall and
 * onPostRequestCall push values into SingleLiveEvent streams, and each statement request travels
 * paired with its response callback. The feedback element and its configuration are set together
 * through setFeedbackData.
 */
package com.welrolix.convesationui.fragments

import android.content.Context
import android.util.Pair
import androidx.lifecycle.ViewModel
import com.welrolix.convesationui.structure.SingleLiveEvent
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.structure.providers.ArticleUIProvider
import com.welrolix.nanoengine.FeedbackConfig
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.network.OnDataResponse

/**
 * feedbackElement - the data to render the feedback within the fragment, if provided.
 */
class ArticleViewModel: ViewModel() {
    /**
     * Must be assigned before it is first read, or reading it throws.
     */
    lateinit var articleUIProvider: ArticleUIProvider
    var feedbackConfig: FeedbackConfig? = null
    var feedbackElement: FeedbackElement? = null
    /**
     * An optional factory that builds the feedback view from a Context and an Int; it may return
     * null.
     */
    var generateFeedbackView: ((Context, Int) -> FeedbackUIAdapter?)? = null
    val onEvent = SingleLiveEvent<Event>()
    /**
     * Each emission pairs a request with the callback that should receive its response, so the
     * observer can send the request and route the reply back.
     */
    val onPostRequest = SingleLiveEvent<Pair<StatementRequest, OnDataResponse<*>>>()
    var articleResponse: BotStatement? = null
    var isArticle: Boolean = true
    var botAccount: BotAccount? = null

    fun onEventCall(eventCall: Event) {
        onEvent.setValue(eventCall)
    }

    fun onPostRequestCall(request: StatementRequest, callback: OnDataResponse<*>) {
        onPostRequest.setValue(Pair(request, callback))
    }

    fun setFeedbackData(feedbackElement: FeedbackElement?, configurations: FeedbackConfig?) {
        this.feedbackElement = feedbackElement
        this.feedbackConfig = configurations
    }

}
