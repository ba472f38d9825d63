/*
 * Post-chat form request holding the entered text and whether it was submitted.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.SdkError

class PostChatForm(error: SdkError? = null) : FormRequest("PostChatForm", error) {
    var postChatText: String? = null
    var submitted: Boolean = false
}
