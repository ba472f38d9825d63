package app.chat

import app.chat.action.FormRequest
import app.chat.action.UploadRequestInfo
import chat.forms.PostChatForm
import chat.forms.PreChatForm
import chat.forms.UnavailabilityForm
import com.garrilio.async.transport.AsyncListener

/**
 * BelneTraClient holds implementations only through a WeakReference, so callers must keep them
 * alive. chatCreated receives null when there is no pre-chat form.
 */
interface ChatEventListener2 : AsyncListener {

    fun visitorInfoUpdated()

    fun chatAccepted(chatId: Long, operator: UploadRequestInfo)

    fun chatCreated(prechatForm: PreChatForm?)

    fun chatEnded(postChatForm: PostChatForm?)

    fun chatUnavailable(offlineForm: UnavailabilityForm?)

    fun formSubmissionResult(data:FormRequest)

    fun operatorTyping(flag:Boolean)

    fun queuePositionUpdate(newQueuePosition:Int, isInQueue:Boolean)

}
