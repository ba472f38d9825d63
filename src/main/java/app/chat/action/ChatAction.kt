/*
 * Defines user-action events. Each ChatAction is an Event named "user_action": its action string
 * says what happened, and it carries an optional value and an optional processed hook. The
 * companion lists the known action strings. A NotificationScope defaults to UnknownScope and is
 * set only through the secondary constructor.
 */
package app.chat.action

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.Event

open class ChatAction @JvmOverloads constructor(val action: String, value: Any? = null, processed: (() -> Unit)? = null)
    : Event("user_action", value, processed) {

    /**
     * Stays UnknownScope unless the scope-taking constructor is used.
     */
    var scope: NotificationScope = NotificationScope.UnknownScope

    /**
     * Delegates with no processed hook, then overrides scope.
     */
    constructor(action: String, value: Any? = null, scope: NotificationScope) : this(action, value) {
        this.scope = scope
    }

    companion object {

        const val ActionTyping = "userTyping"
        const val ActionEndChat = "endChat"
        const val ActionFeedback = "feedback"
        const val ActionArticle = "open_article"
        const val ActionLinkedArticle = "linked_article"
        const val ActionPhone = "phone_number_clicked"
        const val ActionLink = "link_clicked"
        const val ActionOptionSelection = "option_selection"
        const val QuickOptionSelection = "quick_option_selection"
        const val ActionSpeechStart = "speech_start"
        const val ActionSpeechEnd = "speech_end"
        const val ActionSpeechRequest = "speech_request"

        const val ActionFileUpload = "file_upload"
        const val ActionInputStart = "inputStart"
        const val ActionInputEnd = "inputEnd"

    }
}
