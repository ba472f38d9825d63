package app.chat.action

import com.welrolix.sdkcore.utils.h_2

/**
 * Form type fixed to "PostChatForm"; submitted starts false until set.
 */
class PostChatForm(error: h_2? = null) : FormRequest("PostChatForm", error) {
    var postChatText: String? = null
    var submitted: Boolean = false
}
