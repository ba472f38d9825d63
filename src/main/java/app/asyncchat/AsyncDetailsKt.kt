/*
 * Builds the transport's AsyncDetails from an account's api key and session info. It reads
 * configuration values and extra data by key, and it maps the session's extra data into a
 * UserInfo.
 */
package app.asyncchat

import com.garrilio.async.transport.AsyncDetails
import com.garrilio.async.transport.UserInfo
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.channel.request.SessionInfo

fun AccountInfo.createAsyncDetails() : AsyncDetails {
    val info = this.info
    val apiKey = this.apiKey
    // A missing or null applicationId becomes an empty appId; a present value that is not a String
    // makes the cast throw.
    val applicationId = (info.getConfiguration("applicationId") as String?) ?: ""

    return AsyncDetails(
        apiKey = apiKey,
        appId = applicationId,
        userInfo = info.userInfo()).apply {

        threadId =   info.getExtraData("language") as String?
        timeout = 6000
        senderId = info.getConfiguration("senderId") as Long?
        connectionId = info.getConfiguration("lastReceivedMessageId") as String?
        enabled = (info.getConfiguration("shouldStartNewChat") as Boolean?) ?: (senderId == null)
        // userName is assigned only when "domainPostfix" is present; otherwise it keeps the value
        // AsyncDetails starts with.
        info.getConfiguration<Any>("domainPostfix")?.let {
            userName = it as String
        }
    }
}

/**
 * The visitor as the async chat knows them, from the session info: its id and the extra data that
 * AsyncChatHandler writes back from the chat's details.
 */
internal fun SessionInfo.userInfo() = UserInfo(id).apply {
    firstName = getExtraData<String>("first_name")
    lastName = getExtraData<String>("last_name")
    company = getExtraData<String>("email")
    phoneNumber = getExtraData<String>("phone")
    email = getExtraData<String>("countryAbbrev")
    avatarUrl = getExtraData<String>("profilePic")
}
