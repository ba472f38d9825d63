/*
 * Handles the result of loading a chat screen: a fragment is swapped into the activity's chat
 * container, and a failure is turned into a message. On failure the message is shown in a dialog
 * and sent with a "chat_error" event. On success it tracks "chat_opened".
 */
package co.uk.zaltevel.android

import android.content.Context
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.utils.ConnectionUtils
import com.welrolix.convesationui.structure.controller.ChatLoadedListener
import com.welrolix.convesationui.structure.controller.FragmentResult

class ChatLoadCallback(private val activity: LiveChatActivity, private val context: Context) : ChatLoadedListener {

    override fun onComplete(result: FragmentResult) {
        val fragment = result.fragment
        val error = result.error
        if (error != null || fragment == null) {
            // Being offline wins over a reported error. With no connection the
            // internet-unavailable text is used even when an error is present, and a null fragment
            // with no error gives null here.
            val errorMessage = when {
                !ConnectionUtils.isConnected(context) -> activity.getString(R.string.internet_unavailable_error)
                error != null -> error.description
                else -> null
            }
            // A null or empty description, for example an error whose description is "", falls
            // back to the generic sorry text before both the dialog and the event use it.
            val message = if (errorMessage.isNullOrEmpty()) activity.getString(R.string.generic_sorry_error) else errorMessage
            activity.showInfoDialog(message, true)
            activity.eventTracker.track(
                "chat_error",
                EventPropertiesBuilder().apply { putString("Failure reason", message) }.params,
            )
        } else {
            activity.supportFragmentManager.beginTransaction().apply {
                replace(R.id.chat_container, fragment, fragment.javaClass.simpleName)
                commit()
            }
            activity.eventTracker.track("chat_opened", null)
        }
    }
}
