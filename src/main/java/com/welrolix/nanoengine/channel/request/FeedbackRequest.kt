/*
 * Builds the query map for the feedback tracking endpoint. Init replaces the inherited queries
 * with a new map holding src=Bot, then adds the article id, the feedback type and the text of the
 * statement's request. Optional setters ignore null, type reads as none when unset, and articleId
 * reads as 0 when unset.
 */
package com.welrolix.nanoengine.channel.request

import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest

class FeedbackRequest(articleId: Long, type: String, val statementResponse: BotStatement) : StatementRequest() {

    var articleId: Long
        get() = queries["articleId"]?.toLong() ?: 0
        set(articleId) {
            queries["articleId"] = articleId.toString()
        }

    var kb: String
        get() = queries["kb"] as String? ?: "MISSING"
        set(kb) {
            queries["kb"] = kb
        }

    var type: String
        get() = queries["feedbackType"] as String? ?: "none"
        set(type) {
            queries["feedbackType"] = type
        }

    var userText: String?
        get() = queries["feedbackText"] as String?
        set(text) {
            if (text != null) queries["feedbackText"] = text
        }

    var requestText: String?
        get() = queries["text"] as String?
        set(text) {
            if (text != null) queries["text"] = text
        }

    var reason: String?
        get() = queries["feedbackReason"] as String?
        set(reason) {
            if (reason != null) queries["feedbackReason"] = reason
        }

    var prevEventId: String?
        get() = queries["prevEventId"] as String?
        set(previousEventId) {
            if (previousEventId != null) queries["prevEventId"] = previousEventId
        }

    init {

        // This must run first so that the setters below write into the new map; any entries the
        // parent had put in queries are dropped.
        queries = hashMapOf("src" to "Bot")
        this.articleId = articleId
        this.type = type


        // Nothing is stored when the statement has no request or its text is null.
        requestText = statementResponse.statementRequest?.text

        encodedPath = "api/analytics/v1/track/feedback"
    }

    companion object {
        /**
         * TypeNone matches the default that the type getter returns when no entry is present.
         */
        const val TypeNone = "none"
        const val TypePositive = "positive"
        const val TypeNegative = "negative"

        /**
         * Values intended for the reason property, which is sent as feedbackReason.
         */
        const val ReasonWrongAnswer = "wrongAnswer"
        const val ReasonWrongContent = "wrongContent"
    }
}
