package app.asyncchat

import com.google.firebase.inappmessaging.display.h_2
import com.garrilio.async.transport.AsyncDetails
import com.welrolix.nanoengine.AccountInfo

fun AccountInfo.createAsyncDetails() : AsyncDetails {
    val info = this.info
    val apiKey = this.apiKey
    // An absent applicationId becomes an empty string.
    val applicationId = (info.getConfiguration("applicationId") as String?) ?: ""

    return AsyncDetails(
        apiKey = apiKey,
        applicationId = applicationId,
        userDetails = h_2.r0(info)).apply {

        threadId =   info.getExtraData("language") as String?
        timeout = 6000
        senderId = info.getConfiguration("senderId") as Long?
        connectionId = info.getConfiguration("lastReceivedMessageId") as String?
        enabled = (info.getConfiguration("shouldStartNewChat") as Boolean?) ?: (senderId == null)
        info.getConfiguration("domainPostfix")?.let {
            userName = it as String
        }
    }
}
