/*
 * Mutable feedback flag and type; pendingFeedback is a transient JVM field.
 */
package com.welrolix.nanoengine.model.conversation.statement

class FeedbackState(var isEnabled: Boolean, var feedbackType: String?) {
    @Transient var pendingFeedback: Boolean = false

}
