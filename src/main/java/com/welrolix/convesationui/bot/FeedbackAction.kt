package com.welrolix.convesationui.bot

/**
 * A step of the instant feedback flow ("type", "badOption", "alertPending", "userFeedback") with
 * the value it works on: the selected feedback type, the negative option or the user's text.
 */
class FeedbackAction(val type: String, val data: Any?)
