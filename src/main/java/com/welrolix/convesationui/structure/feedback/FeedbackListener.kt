/*
 * Callback that receives the feedback option a user picked, or null.
 */
package com.welrolix.convesationui.structure.feedback

interface FeedbackListener {
    fun onFeedback(feedback: FeedbackOption?)
}
