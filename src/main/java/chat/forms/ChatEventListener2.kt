package chat.forms

import app.chat.action.FormRequest
import app.chat.action.SelectedDuration
import app.chat.action.UploadRequestInfo
import app.chat.form.ChatConfig
import app.chat.form.DefaultForm
import app.chat.form.EndedReason
import app.chat.form.PostChatForm as PostChatData
import app.chat.form.PreChatForm as PreChatData
import java.util.Date

/**
 * Interface for chat event listener.
 */
interface ChatEventListener2 {

    /**
     * Invoked when the form stage changed.
     * @param form the stage form.
     */
    fun onStatusChanged(form: PreChatData?, config: ChatConfig)

    /**
     * Invoked when the form changes to post chat form.
     * @param form the post chat form.
     */
    fun onChatEnded(endedReason: EndedReason, form: PostChatData?, config: ChatConfig?)

    /**
     * <p>Invoked when a chat was accepted.</p>
     */
    fun chatAccepted(chatId: Long, info: UploadRequestInfo)

    /**
     * <p>Notify when the chat disconnected</p>
     */
    fun onDisconnected()

    /**
     * <p>Notify when the chat waiting time has changed;</p>
     */
    fun onQueueTimeChanged(id: Long, time: Long?)


    /**
     * <p>Received a message</p>
     */
    fun onMessageReceived(id: Long, from: String, message: String, date: Date)

    /**
     * <p>Notify after the form submitted</p>
     * @param request - the form's request
     */
    fun formSubmissionResult(request: FormRequest)

    /**
     * <p>Notify when an error arrived</p>
     */
    fun onServerError(code: Int, message: String?, data: Any?)

    /**
     * Notify when a new message was sent
     */
    fun onMessageSent(id: Long, from: String, message: String, date: Date)

    /**
     * Invoked when agent has changed.
     */
    fun operatorChanged(info: UploadRequestInfo)

    /**
     * Notify when the queue position changed.
     */
    fun queuePositionUpdate(position: Int, changed: Boolean)

    /**
     * Called when the operator typing state changes.
     */
    fun operatorTyping(typing: Boolean)

    /**
     * Invoked when a form should be shown.
     */
    fun showForm(duration: SelectedDuration?, form: DefaultForm?, config: ChatConfig?)
}
